package com.dordavel.channel.plugin.android.activity.chat.listener;

import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Message;

/**
 * Taps on the content of a message: a link in its text, its image or its other file.
 */
public interface OnMessageClickListener {

    void onLinkClick(String url);

    void onImageClick(File file);

    void onFileClick(Message message);
}
