/*
 * Adds a description link callback on top of image and translation clicks.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

public interface OnWebMessageClickListener extends OnImageMessageClickListener {

  void onWebDescriptionClick(String link);
}
