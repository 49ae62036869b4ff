package com.dordavel.channel.plugin.android.push;

import android.support.annotation.Nullable;

/**
 * What a notification shows: the text, and the chat that tapping it opens.
 */
class PushData {
    @Nullable private final String chatId;
    @Nullable private final String message;

    PushData(@Nullable String chatId, @Nullable String message) {
        this.chatId = chatId;
        this.message = message;
    }

    @Nullable
    String getChatId() {
        return chatId;
    }

    /**
     * One notification, and one tap action, per chat.
     */
    int getNotificationId() {
        return chatId != null ? chatId.hashCode() : 0;
    }

    @Nullable
    String getMessage() {
        return message;
    }
}
