package com.dordavel.channel.plugin.android.activity.chat.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.util.TimeUtils;

import java.util.UUID;

/**
 * A text or a file (a content uri as text) the guest sends, shown until the server has the
 * message with the same request id; a failed one stays until it is resent or removed. The chat
 * id is null while the chat is still to be created.
 */
public class SendingMessageItem extends MessageItem {
    private final String requestId = UUID.randomUUID().toString();
    private final long createdAt = TimeUtils.getCurrentTime();
    @Nullable private String chatId;
    @Nullable private final String text;
    @Nullable private final String fileUri;
    @Nullable private final String fileName;
    private boolean failed;

    private SendingMessageItem(@Nullable String chatId, @Nullable String text, @Nullable String fileUri, @Nullable String fileName) {
        this.chatId = chatId;
        this.text = text;
        this.fileUri = fileUri;
        this.fileName = fileName;
    }

    public static SendingMessageItem text(@Nullable String chatId, String text) {
        return new SendingMessageItem(chatId, text, null, null);
    }

    public static SendingMessageItem file(@Nullable String chatId, String fileUri, String fileName) {
        return new SendingMessageItem(chatId, null, fileUri, fileName);
    }

    public String getRequestId() {
        return requestId;
    }

    @Nullable
    public String getChatId() {
        return chatId;
    }

    public void setChatId(@Nullable String chatId) {
        this.chatId = chatId;
    }

    @Nullable
    public String getText() {
        return text;
    }

    @Nullable
    public String getFileUri() {
        return fileUri;
    }

    @Nullable
    public String getFileName() {
        return fileName;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    @NonNull
    @Override
    public String getKey() {
        return "sending:" + requestId;
    }

    @Override
    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public int getType() {
        return TYPE_SENDING;
    }
}
