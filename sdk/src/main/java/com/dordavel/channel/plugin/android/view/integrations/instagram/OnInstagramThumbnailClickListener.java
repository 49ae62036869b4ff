/*
 * Callback receiving the tapped Instagram data item together with an int argument.
 */
package com.dordavel.channel.plugin.android.view.integrations.instagram;

import com.dordavel.channel.plugin.android.model.rest.media.instagram.InstagramData;

public interface OnInstagramThumbnailClickListener {
    void onDataClick(InstagramData instagramData, int digit);
}
