package com.dordavel.channel.plugin.android.activity.chat;

// TEMP baseline stub, replaced by the real class.
public class ChatManager {
    public static void release() {
    }
}
