package com.dordavel.channel.plugin.android.activity.photo_picker;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.base.BaseActivity;
import com.dordavel.channel.plugin.android.activity.common.navigation.NavigationView;
import com.dordavel.channel.plugin.android.activity.photo_picker.contract.PhotoPickerContract;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;
import com.dordavel.channel.plugin.android.util.Executor;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.Utils;
import com.dordavel.channel.plugin.android.util.rxpermission.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoPickerActivity extends BaseActivity implements PhotoPickerContract.View {

    /**
     * The View to be drawn when there is no item to be drawn in the media list.
     */
    private LinearLayout emptyLayout;

    /**
     * Custom view that draws a top navigation.
     */
    private NavigationView navigation;
    /**
     * A view indicating the completion of selecting the image in the top navigation.
     */
    @Nullable
    private View buttonDone;

    /**
     * Requests runtime permissions.
     */
    private RxPermissions rxPermissions;

    /**
     * Presenter for the photo picker.
     */
    private PhotoPickerContract.Presenter presenter;

    /**
     * Sets up the navigation, the photo list and the presenter, then requests the photos.
     */
    @Initializer
    @Override
    protected boolean onCreate() {
        init(R.layout.ch_plugin_activity_photo_picker);

        rxPermissions = new RxPermissions(this);

        RecyclerView recyclerView = findViewById(R.id.ch_recyclerViewPhotoPicker);
        PhotoPickerAdapter adapter = new PhotoPickerAdapter(this);
        // The activity and the adapter are each passed for two roles, so they must implement both
        // contract sides.
        presenter = new PhotoPickerPresenter(this, this, adapter, adapter);

        emptyLayout = findViewById(R.id.ch_layoutPhotoPickerEmpty);
        navigation = findViewById(R.id.ch_navigationPhotoPicker);

        // Put the camera icon to the top navigation bar to take a picture.
        navigation.addAction(
                R.drawable.ch_plugin_ic_photo_camera_white_24dp, 24.0F, v -> openCamera()
        );

        // The top navigation bar completes the selection of the photo,
        // and when you click the icon, the photo selected in the presenter is returned to the caller.
        buttonDone = navigation.addAction(
                R.drawable.ch_plugin_ic_done_white_24dp, 24.0F, v -> returnPhotoItems(presenter.getSelectedItems())
        );

        // Photos are laid out as a grid of three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Const.COLUMNS_PHOTO_PICKER));
        recyclerView.setAdapter(adapter);
        // With no item animator, rows rebound on a selection change redraw without a change
        // animation.
        recyclerView.setItemAnimator(null);

        bindPresenter(presenter);

        fetchPhotoItems();

        return true;
    }

    /**
     * Press the back button to end the activity after setting as a canceled result.
     */
    @Override
    public void onBackPressed() {
        // The canceled result is set before super finishes the activity, so the caller never gets
        // a stale result.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Shows the empty layout when the query returned no photos.
     *
     * @param photoItems All image items from the query.
     */
    @Override
    public void loadPhotoItems(ArrayList<PhotoItem> photoItems) {
        // Only the empty state is handled here; an empty query shows the empty layout.
        setEmptyLayoutVisibility(photoItems.isEmpty());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK, such as a canceled camera, are passed to super and return
        // nothing to the caller.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // For this request code the photo is read from the temp file, not from the returned
            // intent.
            case Const.REQUEST_TAKE_PHOTO:
                File tempPhotoFile = Executor.getTempPhotoFile();
                // If the temp file is missing or absent, the picker stays open and nothing is
                // returned.
                if (tempPhotoFile == null || !tempPhotoFile.exists()) {
                    return;
                }
                // The scan runs before returning so the new file is registered with the media
                // store.
                Executor.startFileMediaScan(this, tempPhotoFile);
                returnCameraPhoto(tempPhotoFile);
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    /**
     * Returns the photo taken with the camera to the caller.
     *
     * @param photoFile The physical photo file taken.
     */
    private void returnCameraPhoto(File photoFile) {
        Uri uri = Uri.fromFile(photoFile);
        // A camera photo has only its name, URI and size; the other fields are set to 0.
        PhotoItem item = new PhotoItem(0L, photoFile.getName(), uri, photoFile.length(), 0L);
        Intent i = new Intent();
        i.putParcelableArrayListExtra(
                "PHOTO_INTENT_KEY", new ArrayList<>(Collections.singletonList(item))
        );
        // Uses the same result code 12 and the same "PHOTO_INTENT_KEY" as a gallery selection, so
        // the caller handles both alike. Here the list holds exactly one item.
        setResult(Const.PHOTO_RESULT_CODE, i);
        finish();
    }

    /**
     * Returns the selected photos to the caller.
     *
     * @param photoItems The list of selected photos to return.
     */
    private void returnPhotoItems(ArrayList<PhotoItem> photoItems) {
        Intent i = new Intent();
        // The selection is copied into a new list before it is put into the intent.
        i.putParcelableArrayListExtra(
                "PHOTO_INTENT_KEY", new ArrayList<>(photoItems)
        );
        setResult(Const.PHOTO_RESULT_CODE, i);
        finish();
    }

    /**
     * Shows a toast when the user tries to select more photos than allowed.
     */
    @Override
    public void showLimitPopup() {
        Toast.makeText(this, ResUtils.getString(this, "ch.photo.limit_alert"), Toast.LENGTH_LONG).show();
    }

    /**
     * You can control the visibility of empty screen drawing.
     *
     * @param visible visibility
     */
    private void setEmptyLayoutVisibility(boolean visible) {
        emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Get all the images and display it in the list.
     */
    private void fetchPhotoItems() {
        // Photos are queried only after the storage permission is granted. A denial shows a toast
        // and queries nothing.
        rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(isGranted -> {
                            if (isGranted) {
                                fetchPhotoItemsPermissionAccepted();
                            } else {
                                showDeniedToast();
                            }
                        }
                );
    }

    private void fetchPhotoItemsPermissionAccepted() {
        presenter.fetchPhotoItems();
    }

    /**
     * Requests the storage and camera permissions before opening the camera
     * when the camera permission is declared in the manifest.
     */
    private void openCamera() {
        // When the manifest declares CAMERA, Android requires it to be granted before a capture
        // intent is used. When it is not declared, the camera opens without asking.
        if (!Utils.hasPermissionInManifest(this, "android.permission.CAMERA")) {
            openCameraPermissionAccepted();
        } else {
            // Both permissions are requested together, and the callback receives a single result
            // for them.
            rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                    .subscribe(isGranted -> {
                                if (isGranted) {
                                    openCameraPermissionAccepted();
                                } else {
                                    showDeniedToast();
                                }
                            }
                    );
        }
    }

    /**
     * After setting the permissions, execute the camera app.
     */
    private void openCameraPermissionAccepted() {
        // A failed launch shows the same toast as a denied permission.
        boolean success = Executor.takePhoto(this);
        if (!success) {
            showDeniedToast();
        }
    }

    /**
     * Shows a toast that the permission was denied or the camera could not be opened.
     */
    private void showDeniedToast() {
        Toast.makeText(this, ResUtils.getString(this, "ch.permission.denied"), Toast.LENGTH_LONG).show();
    }

    /**
     * Enables the done button only while at least one photo is selected.
     *
     * @param count The number of the currently selected images.
     */
    @Override
    public void onSelectChange(int count) {
        // The done button may be absent; when present it is enabled only while at least one photo
        // is selected.
        if (buttonDone != null) {
            buttonDone.setEnabled(count > 0);
        }
    }
}
