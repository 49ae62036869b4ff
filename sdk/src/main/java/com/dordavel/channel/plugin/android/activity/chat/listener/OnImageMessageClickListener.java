/*
 * Adds an image click callback on top of the inherited translation callback.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

import com.dordavel.channel.plugin.android.model.rest.File;

public interface OnImageMessageClickListener extends OnTextMessageClickListener {

  void onImageClick(File file);
}
