/*
 * Callbacks from an upload row: cancel receives a SendFileItem that may be null, and resend
 * receives the SendItem to send again.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.viewholder;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.model.SendFileItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem;

public interface OnAttachmentUploadContentActionListener
{
    void onCancelClick(@Nullable SendFileItem fileItem);

    void onResendButtonClick(SendItem sendingItem);
}
