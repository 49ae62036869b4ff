/*
 * Attachment content callbacks: click and video open receive the File, video open also the last
 * played position; long-click and action-click receive nothing.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.contentview;

import com.dordavel.channel.plugin.android.model.rest.File;

public interface OnAttachmentContentActionListener
{
    void onAttachmentClick(File file);

    void onAttachmentLongClick();

    void onAttachmentActionClick();

    void onOpenVideoClick(File file, long lastPlayedPosition);
}
