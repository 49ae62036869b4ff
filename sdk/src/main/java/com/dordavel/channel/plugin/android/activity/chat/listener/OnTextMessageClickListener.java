/*
 * Declares the translation click callback inherited by the file, image and web message listeners.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

import com.dordavel.channel.plugin.android.model.rest.Message;

public interface OnTextMessageClickListener extends OnBaseMessageClickListener {

  void onTranslationMessageClick(Message message);

}
