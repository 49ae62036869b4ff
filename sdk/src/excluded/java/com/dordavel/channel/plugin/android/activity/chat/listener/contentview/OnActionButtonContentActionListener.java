/*
 * Action-button click callbacks: the server-message variant may receive a null message, the local
 * support-bot variant receives its item, and both get an int key.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.contentview;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SupportBotMessageItem;

public interface OnActionButtonContentActionListener
{
    void onActionButtonClick(@Nullable ChatMessageItem currentMessage, int key);

    void onLocalSupportBotActionClick(SupportBotMessageItem messageItem, int key);
}
