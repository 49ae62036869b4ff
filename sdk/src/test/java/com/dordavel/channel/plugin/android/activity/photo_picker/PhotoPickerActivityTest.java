/*
 * Tests PhotoPickerActivity under Robolectric against Images, a ContentProvider registered under
 * MediaStore's authority. open sets how many images Images returns, registers it, grants storage
 * permission and waits until the grid holds that many items. The tests then tap grid cells through
 * holder, which scrolls and waits for the grid to settle. They read the selection numbers shown
 * and the result the activity sets when it finishes.
 */
package com.dordavel.channel.plugin.android.activity.photo_picker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.ChannelTestRule;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    /**
     * The device's images: MediaStore's provider with `count` images, newest first.
     */
    public static class Images extends ContentProvider {
        /**
         * Static so that open can set it before Robolectric creates the provider; it keeps
         * whatever value the last test set.
         */
        static int count;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri, selection and sort order are ignored. Each row carries four values, so
            // addRow throws unless the projection asked for exactly four columns, and the values
            // are listed in the projection's order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < count; i++) {
                // The first value, i + 1, is the image id, so row 2 has id 3, which the first test
                // expects back.
                cursor.addRow(new Object[]{i + 1, "photo" + i + ".jpg", 1000 + i, 1000000L - i});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theGridShowsTheImagesAndDoneReturnsTheSelection() {
        Activity activity = open(3);
        View done = doneAction(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.ch_layoutPhotoPickerEmpty).getVisibility());
        assertFalse(done.isEnabled());

        // Selection numbers follow click order: position 2 gets 1 and position 0 gets 2.
        click(activity, 2);
        click(activity, 0);
        assertEquals("1", number(activity, 2));
        assertEquals("2", number(activity, 0));
        assertTrue(done.isEnabled());

        // Done returns the items in selection order, ids 3 then 1, each with the MediaStore URI
        // for its id.
        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Const.PHOTO_RESULT_CODE, shadowOf(activity).getResultCode());
        ArrayList<PhotoItem> items = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(Const.PHOTO_INTENT_KEY);
        assertEquals(2, items.size());
        assertEquals(3, items.get(0).getId());
        assertEquals(contentUri(3), items.get(0).getUri());
        assertEquals(1, items.get(1).getId());
    }

    @Test
    public void selectingPastTheLimitShowsThePopupAndDeselectingRenumbers() {
        // One image more than the limit leaves the last cell as a pick that must be refused.
        Activity activity = open(Const.PHOTO_SELECT_LIMIT + 1);
        for (int i = 0; i < Const.PHOTO_SELECT_LIMIT; i++) {
            click(activity, i);
        }
        // The pick past the limit shows the limit toast and leaves that cell without a number.
        click(activity, Const.PHOTO_SELECT_LIMIT);
        assertEquals(activity.getString(R.string.ch_photo_limit_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, holder(activity, Const.PHOTO_SELECT_LIMIT).findViewById(R.id.ch_textPhotoPickerNumber).getVisibility());

        // Deselecting the first pick hides its number and moves the others down, so position 1
        // becomes 1, and frees a slot for the last cell, which takes the limit as its number.
        click(activity, 0);
        assertEquals(View.GONE, holder(activity, 0).findViewById(R.id.ch_textPhotoPickerNumber).getVisibility());
        assertEquals("1", number(activity, 1));
        click(activity, Const.PHOTO_SELECT_LIMIT);
        assertEquals(String.valueOf(Const.PHOTO_SELECT_LIMIT), number(activity, Const.PHOTO_SELECT_LIMIT));
    }

    @Test
    public void noImagesShowTheEmptyLayoutAndBackCancels() {
        Activity activity = open(0);
        // The empty layout appears only after the load ends, hence the wait.
        ChannelTestRule.waitFor(() -> activity.findViewById(R.id.ch_layoutPhotoPickerEmpty).getVisibility() == View.VISIBLE);

        // Going back without a choice finishes with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private static Uri contentUri(long id) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    private static Activity open(int images) {
        // The count is set before the provider is built.
        Images.count = images;
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(PhotoPickerActivity.class).setup().get();
        // The images load asynchronously, so this waits until the adapter count reaches the image
        // count.
        ChannelTestRule.waitFor(() -> grid(activity).getAdapter().getItemCount() == images);
        return activity;
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.ch_recyclerViewPhotoPicker);
    }

    private static View doneAction(Activity activity) {
        ViewGroup navigation = activity.findViewById(R.id.ch_navigationPhotoPicker);
        // The done action is taken as the last child of the navigation bar.
        return navigation.getChildAt(navigation.getChildCount() - 1);
    }

    private static View holder(Activity activity, int position) {
        RecyclerView grid = grid(activity);
        grid.scrollToPosition(position);
        // Waiting until no adapter update or layout is pending makes the holder reflect the latest
        // selection before its number is read.
        ChannelTestRule.waitFor(() -> !grid.hasPendingAdapterUpdates() && !grid.isLayoutRequested()
                && grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(Activity activity, int position) {
        holder(activity, position).performClick();
    }

    private static String number(Activity activity, int position) {
        return ((TextView) holder(activity, position).findViewById(R.id.ch_textPhotoPickerNumber)).getText().toString();
    }
}
