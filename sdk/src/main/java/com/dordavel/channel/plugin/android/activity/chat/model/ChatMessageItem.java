/*
 * Wraps a message from the server as a chat row. The "message:" key prefix keeps these keys apart
 * from the "sending:" and "userInfo" keys of the other rows.
 */
package com.dordavel.channel.plugin.android.activity.chat.model;

import android.support.annotation.NonNull;

import com.dordavel.channel.plugin.android.model.rest.Message;

/**
 * A message the server has.
 */
public class ChatMessageItem extends MessageItem {
    private final Message message;

    public ChatMessageItem(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String getKey() {
        return "message:" + message.getId();
    }

    @Override
    public long getCreatedAt() {
        // A missing time becomes 0, which sorts this row ahead of every row with a later time.
        return message.getCreatedAt() != null ? message.getCreatedAt() : 0;
    }

    @Override
    public int getType() {
        return TYPE_MESSAGE;
    }
}
