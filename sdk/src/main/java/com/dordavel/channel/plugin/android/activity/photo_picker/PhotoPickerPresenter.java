/*
 * Loads the device's images and routes grid taps into the adapter's selection, reporting the count
 * and any limit hits back to the view. The constructor wires up the view and the adapter and
 * registers selectPhotoItem as the adapter's click listener. fetchPhotoItems runs the MediaStore
 * query on the io scheduler behind a progress dialog, then hands one list to both this presenter
 * and the adapter so their positions agree. getSelectedItems and collectSelectedPhotoItem read the
 * selection back out through the adapter's photo paths.
 */
package com.dordavel.channel.plugin.android.activity.photo_picker;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;
import com.dordavel.channel.plugin.android.presenter.photopicker.PhotoPickerAdapterContract;
import com.dordavel.channel.plugin.android.presenter.photopicker.PhotoPickerContract;
import com.dordavel.channel.plugin.android.util.L;
import com.dordavel.rx.Observable;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Loads the device's images from MediaStore, newest first, and keeps the selection within
 * Const.PHOTO_SELECT_LIMIT.
 */
public class PhotoPickerPresenter implements PhotoPickerContract.Presenter {

    private final Context context;
    private PhotoPickerContract.View view;
    private PhotoPickerAdapterContract.View adapterView;
    private PhotoPickerAdapterContract.Model adapterModel;
    /**
     * After a fetch this is the same list object the adapter holds, so indexOf here yields the
     * adapter's positions.
     */
    private ArrayList<PhotoItem> photoItems = new ArrayList<>();
    /**
     * Created on the first showProgress call and reused after that.
     */
    @Nullable private ProgressDialog progressDialog;

    public PhotoPickerPresenter(
            Context context,
            PhotoPickerContract.View view,
            PhotoPickerAdapterContract.View adapterView,
            PhotoPickerAdapterContract.Model adapterModel) {
        this.context = context;
        setView(view);
        setAdapterView(adapterView);
        setAdapterModel(adapterModel);
    }

    @Override
    public void setView(PhotoPickerContract.View view) {
        this.view = view;
    }

    @Override
    public void setAdapterView(PhotoPickerAdapterContract.View adapterView) {
        this.adapterView = adapterView;
        adapterView.setOnPhotoClickListener(this::selectPhotoItem);
    }

    @Override
    public void setAdapterModel(PhotoPickerAdapterContract.Model adapterModel) {
        this.adapterModel = adapterModel;
    }

    @Override
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            // Back cannot dismiss the dialog; only hideProgress does, on success or on error.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Calling this when no dialog is showing does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Queries the images off the main thread and shows them with nothing selected.
     */
    @Override
    public void fetchPhotoItems() {
        showProgress();
        Observable.fromCallable(this::queryPhotoItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    hideProgress();
                    photoItems = items;
                    adapterModel.setPhotoItems(items);
                    adapterView.notifyDataChanged();
                    view.loadPhotoItems(items);
                    // setPhotoItems emptied the adapter's selection, so the menu is reset to a
                    // count of 0.
                    view.setMenuState(0);
                }, error -> {
                    L.e(error.getMessage());
                    hideProgress();
                    // The adapter keeps whatever list it had; only the view is told there are no
                    // photos.
                    view.loadPhotoItems(new ArrayList<>());
                });
    }

    private ArrayList<PhotoItem> queryPhotoItems() {
        ArrayList<PhotoItem> items = new ArrayList<>();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The reads below take these columns by index: 0 is the id, 1 the name, 2 the size and 3
        // the date taken.
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_TAKEN};
        Cursor cursor = context.getContentResolver().query(
                contentUri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // A null cursor gives an empty list rather than an error.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // The content uri is the collection uri with the id appended, so id 42 adds
                    // /42.
                    items.add(new PhotoItem(id, cursor.getString(1), ContentUris.withAppendedId(contentUri, id),
                            cursor.getLong(2), cursor.getLong(3)));
                }
            } finally {
                // Closes the cursor even when a read throws, so the error still reaches the
                // subscriber.
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Selects or deselects the tapped photo; past the limit nothing is selected and the limit
     * popup shows. A deselect renumbers the rest of the selection.
     */
    private void selectPhotoItem(PhotoItem item) {
        int position = photoItems.indexOf(item);
        // A tapped item that is not found in the current list is ignored.
        if (position < 0) {
            return;
        }
        // The adapter tries a deselect first, so at the limit a tap on a selected photo still
        // returns 0, while a tap on an unselected photo returns -1.
        int result = adapterModel.selectPhotoItem(position, adapterModel.getSelectedItemCount() < Const.PHOTO_SELECT_LIMIT);
        if (result < 0) {
            view.showLimitPopup();
        } else if (result == 0) {
            // For example, deselecting 4 from [4, 9, 2] leaves [9, 2], so photos 9 and 2 are
            // redrawn showing 1 and 2.
            adapterModel.refreshSelectedItems();
        }
        // Runs after every tap, rejected ones included, so the done button follows the count.
        view.setMenuState(adapterModel.getSelectedItemCount());
    }

    @Override
    public void collectSelectedPhotoItem() {
        view.sendPhotoPaths(adapterModel.getPhotoPaths());
    }

    /**
     * The selected photos in the order they were selected.
     */
    @Override
    public ArrayList<PhotoItem> getSelectedItems() {
        ArrayList<PhotoItem> selected = new ArrayList<>();
        // Each path is matched to the first item with an equal path. The paths keep selection
        // order, so the result does too.
        for (String path : adapterModel.getPhotoPaths()) {
            for (PhotoItem item : photoItems) {
                if (item.getPath().equals(path)) {
                    selected.add(item);
                    break;
                }
            }
        }
        return selected;
    }
}
