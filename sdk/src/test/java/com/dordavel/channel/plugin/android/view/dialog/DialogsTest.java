/*
 * Shows the plugin's dialogs in an AppCompatActivity themed with ChPluginTheme. ChannelDialog must
 * keep a single description view holding the last text, using the gravity that was passed or
 * CENTER by default; WorkingTimeDialog must render its HTML as plain text and close when its
 * positive button is clicked.
 */
package com.dordavel.channel.plugin.android.view.dialog;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the unstarted activity so it is in place before setup creates the
        // views.
        controller.get().setTheme(R.style.ChPluginTheme);
        activity = controller.setup().get();
    }

    @Test
    public void channelDialogShowsTheLatestDescription() {
        // The second setDescription replaces the first, so the content view holds a single child.
        ChannelDialog dialog = new ChannelDialog(activity).setDescription("first")
                .setDescription("Closed today", Gravity.START);
        dialog.show();
        ShadowLooper.idleMainLooper();

        ViewGroup content = dialog.findViewById(R.id.ch_dialogContent);
        assertEquals(1, content.getChildCount());
        TextView text = (TextView) content.getChildAt(0);
        assertTrue(text.isShown());
        assertEquals("Closed today", text.getText().toString());
        // getGravity also carries vertical bits, so only the relative horizontal part is compared.
        assertEquals(Gravity.START, text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        // Without a gravity argument the description is centered; this is checked without showing
        // the dialog.
        assertEquals(Gravity.CENTER, ((TextView) new ChannelDialog(activity).setDescription("x")
                .<ViewGroup>findViewById(R.id.ch_dialogContent).getChildAt(0)).getGravity());
    }

    @Test
    public void workingTimeDialogRendersHtmlAndOkDismisses() {
        AlertDialog dialog = new WorkingTimeDialog(activity, "<b>Mon</b> 09:00 - 18:00").show();
        ShadowLooper.idleMainLooper();

        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.isShown());
        // The HTML tags are rendered, leaving only the text.
        assertEquals("Mon 09:00 - 18:00", message.getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the dismissal is processed before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
