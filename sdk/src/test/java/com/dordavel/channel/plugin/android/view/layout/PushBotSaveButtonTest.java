/*
 * Builds a PushBotSaveButton inside an AppCompatActivity with ChPluginTheme. It checks that the
 * first child of the inner layout is a shown label reading "Save" with a non-zero height, and that
 * clicking the inner layout reaches the listener given to setClickListener exactly once.
 */
package com.dordavel.channel.plugin.android.view.layout;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushBotSaveButtonTest {
    @Test
    public void showsItsTextAndTheInnerLayoutTakesTheClick() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() runs the activity's lifecycle, so views created after
        // that resolve their attributes from ChPluginTheme.
        controller.get().setTheme(R.style.ChPluginTheme);
        AppCompatActivity activity = controller.setup().get();
        PushBotSaveButton button = new PushBotSaveButton(activity);
        activity.setContentView(button);
        // A one-element array lets the lambda count clicks, since a captured local must be
        // effectively final.
        int[] clicks = new int[1];
        button.setClickListener(v -> clicks[0]++);
        // Runs the main looper's queued tasks, so layout has happened before the label's height is
        // read.
        ShadowLooper.idleMainLooper();

        View inner = button.findViewById(R.id.ch_layout_save_push_bot_button);
        TextView label = (TextView) ((android.view.ViewGroup) inner).getChildAt(0);
        assertTrue(label.isShown());
        assertEquals("Save", label.getText().toString());
        assertTrue(label.getHeight() > 0);

        // The click goes to the inner layout, not to the PushBotSaveButton itself.
        inner.performClick();
        assertEquals(1, clicks[0]);
    }
}
