package com.dordavel.channel.plugin.android.model.etc;

/**
 * A push as handed to the host: the chat it belongs to, its text and its sender.
 */
public class PushEvent {
    private String chatId;
    private String message;
    private String senderName;
    private String senderAvatarUrl;
}
