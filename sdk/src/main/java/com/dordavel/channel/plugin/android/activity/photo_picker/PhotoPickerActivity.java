/*
 * Lets the user pick device photos or take one with the camera, and returns them to the caller as
 * a result Intent. onCreate uses one PhotoPickerAdapter as both adapter view and model for
 * PhotoPickerPresenter and puts it in a grid. It adds camera and done actions to the navigation
 * bar, then requests storage permission before asking the presenter to load items. The presenter
 * calls back to toggle the empty layout, enable the done button or show a limit toast. Every
 * result path sets Const.PHOTO_RESULT_CODE, while back press sets RESULT_CANCELED.
 */
package com.dordavel.channel.plugin.android.activity.photo_picker;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.base.BaseActivity2;
import com.dordavel.channel.plugin.android.activity.common.navigation.NavigationView;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;
import com.dordavel.channel.plugin.android.presenter.photopicker.PhotoPickerContract;
import com.dordavel.channel.plugin.android.util.Executor;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.Utils;
import com.dordavel.channel.plugin.android.util.rxpermission.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoPickerActivity extends BaseActivity2 implements PhotoPickerContract.View {

	private PhotoPickerContract.Presenter presenter;
	private LinearLayout emptyLayout;
	private NavigationView navigation;

	/**
	 * Null-checked before use in onSelectChange.
	 */
	@Nullable
	private View buttonDone;

	private RxPermissions rxPermissions;

	@Initializer
	@Override
	protected boolean onCreate() {
		// init layout
		init(R.layout.ch_plugin_activity_photo_picker);

		// permission
		rxPermissions = new RxPermissions(this);

		// get views
		final RecyclerView recyclerView = findViewById(R.id.ch_recyclerViewPhotoPicker);

		// init adapter
		PhotoPickerAdapter adapter = new PhotoPickerAdapter(this);

		// init presenter
		presenter = new PhotoPickerPresenter(this, this, adapter, adapter);

		// empty layout
		emptyLayout = findViewById(R.id.ch_layoutPhotoPickerEmpty);

		// init navigation
		navigation = findViewById(R.id.ch_navigationPhotoPicker);
		navigation.addAction(R.drawable.ch_plugin_ic_photo_camera_white_24dp, 24f, v -> openCamera());
		// Done returns whatever the presenter reports as selected.
		buttonDone = navigation.addAction(R.drawable.ch_plugin_ic_done_white_24dp, 24f, v -> {
			returnPhotoItems(presenter.getSelectedItems());
		});

		// init recycler view
		recyclerView.setLayoutManager(new GridLayoutManager(this, Const.COLUMNS_PHOTO_PICKER));
		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(null);

		// bind presenter
		bindPresenter(presenter);

		// permission check -> fetch
		fetchPhotoItems();

		return true;
	}

	@Override
	public void onBackPressed() {
		// The result is set before super finishes the activity, so the caller sees
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void loadPhotoItems(ArrayList<PhotoItem> items) {
		// Only the empty layout is toggled here.
		setEmptyLayoutVisibility(items.isEmpty());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful REQUEST_TAKE_PHOTO is handled, and it returns without calling super.
		// If the temp file is missing, nothing is returned and the activity stays open. Every
		// other result goes to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case Const.REQUEST_TAKE_PHOTO: {
					final File tempFile = Executor.getTempPhotoFile();
					if (tempFile != null && tempFile.exists()) {
						Executor.startFileMediaScan(this, tempFile);
						returnCameraPhoto(tempFile);
					}
					return;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void returnCameraPhoto(File photoFile) {
		final Uri uri = Uri.fromFile(photoFile);
		// The item gets 0 for its first and last arguments, plus the file's name, file URI and
		// length in bytes.
		final PhotoItem photoItem = new PhotoItem(0, photoFile.getName(), uri, photoFile.length(), 0);

		final Intent i = new Intent();
		// The camera photo goes under the same key as gallery picks, as a one-element list, so the
		// caller reads both paths alike.
		i.putParcelableArrayListExtra(Const.PHOTO_INTENT_KEY, new ArrayList<>(Collections.singletonList(photoItem)));
		setResult(Const.PHOTO_RESULT_CODE, i);
		PhotoPickerActivity.this.finish();
	}

	private void returnPhotoItems(ArrayList<PhotoItem> photoItems) {
		final Intent i = new Intent();
		// The selection is copied into a new ArrayList before being put in the Intent.
		i.putParcelableArrayListExtra(Const.PHOTO_INTENT_KEY, new ArrayList<>(photoItems));
		setResult(Const.PHOTO_RESULT_CODE, i);
		PhotoPickerActivity.this.finish();
	}

	@Override
	public void showLimitPopup() {
		Toast.makeText(this, ResUtils.getString(this, "ch.photo.limit_alert"), Toast.LENGTH_LONG).show();
	}

	private void setEmptyLayoutVisibility(boolean visible) {
		emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void fetchPhotoItems() {
		// If storage permission is denied, a toast is shown and no items are loaded.
		rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(granted -> {
			if (granted) {
				this.fetchPhotoItemsPermissionAccepted();
			} else {
				this.showDeniedToast();
			}
		});
	}

	private void fetchPhotoItemsPermissionAccepted() {
		presenter.fetchPhotoItems();
	}

	private void openCamera() {
		// camera permission not declared in the manifest: no runtime request needed
		if (!Utils.hasPermissionInManifest(this, "android.permission.CAMERA")) {
			openCameraPermissionAccepted();
			return;
		}

		// Both permissions are requested together and answered with a single boolean.
		rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA").subscribe(granted -> {
			if (granted) {
				this.openCameraPermissionAccepted();
			} else {
				this.showDeniedToast();
			}
		});
	}

	private void openCameraPermissionAccepted() {
		// If takePhoto reports false, the same denied toast is shown.
		if (!Executor.takePhoto(this)) {
			this.showDeniedToast();
		}
	}

	private void showDeniedToast() {
		Toast.makeText(this, ResUtils.getString(this, "ch.permission.denied"), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSelectChange(int count) {
		if (buttonDone != null) {
			// Done is enabled only while at least one item is selected.
			buttonDone.setEnabled(count > 0);
		}
	}

	@Override
	public void setPresenter(PhotoPickerContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setMenuState(int count) {
		// Menu state is the done button's enabled state, so this reuses onSelectChange.
		onSelectChange(count);
	}

	@Override
	public void sendPhotoPaths(ArrayList<String> paths) {
		// Returns plain file paths under EXTRA_FILE_PATH instead of parcelable items, with the
		// same result code.
		setResult(Const.PHOTO_RESULT_CODE, new Intent().putStringArrayListExtra(Const.EXTRA_FILE_PATH, paths));
		finish();
	}
}
