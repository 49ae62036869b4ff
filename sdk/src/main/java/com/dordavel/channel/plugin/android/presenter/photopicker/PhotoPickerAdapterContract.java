/*
 * Splits the photo picker adapter into a View, which takes a photo click listener and is told to
 * redraw, and a Model that holds PhotoItems, tracks which are selected and returns the selected
 * paths.
 */
package com.dordavel.channel.plugin.android.presenter.photopicker;

import com.dordavel.channel.plugin.android.activity.photo_picker.OnPhotoClickListener;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;

import java.util.ArrayList;

public interface PhotoPickerAdapterContract {

    interface View {

        void setOnPhotoClickListener(OnPhotoClickListener listener);

        void notifyDataChanged();
    }

    interface Model {

        void setPhotoItems(ArrayList<PhotoItem> photoItems);

        void refreshSelectedItems();

        /**
         * Takes a position and an enabled flag and returns an int.
         */
        int selectPhotoItem(int position, boolean isEnabled);

        int getSelectedItemCount();

        ArrayList<String> getPhotoPaths();
    }
}
