/*
 * Callback for a tap on a photo item.
 */
package com.dordavel.channel.plugin.android.activity.photo_picker;

import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;

public interface OnPhotoClickListener {
    void onPhotoClick(PhotoItem item);
}
