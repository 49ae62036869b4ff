/*
 * A click receives the File together with its parent Message; opening a video receives the File
 * and the position to resume from.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.viewholder;

import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Message;

public interface OnAttachmentActionListener
{
    void onAttachmentClick(File file, Message parentMessage);

    void onOpenVideoClick(File file, long lastPlayedPosition);
}
