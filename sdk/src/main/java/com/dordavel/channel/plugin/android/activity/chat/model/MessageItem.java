package com.dordavel.channel.plugin.android.activity.chat.model;

import android.support.annotation.NonNull;

/**
 * One row of the chat list. Rows sort by time, then by key; two rows with the same key are the
 * same row, so adding one again replaces it.
 */
public abstract class MessageItem implements Comparable<MessageItem> {
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_SENDING = 1;
    public static final int TYPE_USER_INFO = 2;

    @NonNull
    public abstract String getKey();

    public abstract long getCreatedAt();

    public abstract int getType();

    @Override
    public int compareTo(@NonNull MessageItem other) {
        int byTime = Long.compare(getCreatedAt(), other.getCreatedAt());
        return byTime != 0 ? byTime : getKey().compareTo(other.getKey());
    }
}
