/*
 * Callbacks while sending: a Message on success, plus a MessageItem to insert or update, or to
 * remove, from the chat list.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.chatmanager;

import com.dordavel.channel.plugin.android.activity.chat.model.MessageItem;
import com.dordavel.channel.plugin.android.model.rest.Message;

public interface OnMessageSendStateChangeListener
{
    void onMessageSendSuccess(Message message);

    void onMessageItemUpsert(MessageItem messageItem);

    void onMessageItemRemove(MessageItem messageItem);
}
