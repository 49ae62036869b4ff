/*
 * Pairs a photo picker screen with its presenter; the presenter loads photo items into the view,
 * collects the user's selection and returns selected items, and wires the adapter view and model
 * in alongside the screen.
 */
package com.dordavel.channel.plugin.android.presenter.photopicker;

import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;
import com.dordavel.channel.plugin.android.presenter.BasePresenter;
import com.dordavel.channel.plugin.android.presenter.BaseView;

import java.util.ArrayList;

public interface PhotoPickerContract {

    /**
     * sendPhotoPaths hands out an ArrayList of path strings, the same type
     * ChatContract.Presenter.sendImageFiles accepts.
     */
    interface View extends BaseView<Presenter> {

        void loadPhotoItems(ArrayList<PhotoItem> photoItems);

        void sendPhotoPaths(ArrayList<String> paths);

        /**
         * Takes a count rather than a selection list, as onSelectChange does.
         */
        void setMenuState(int count);

        void showLimitPopup();

        void onSelectChange(int count);
    }

    interface Presenter extends BasePresenter {

        void setView(View view);

        void setAdapterView(PhotoPickerAdapterContract.View view);

        void setAdapterModel(PhotoPickerAdapterContract.Model model);

        void fetchPhotoItems();

        void collectSelectedPhotoItem();

        /**
         * Returns PhotoItem objects, while sendPhotoPaths carries plain path strings.
         */
        ArrayList<PhotoItem> getSelectedItems();
    }
}
