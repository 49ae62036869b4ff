package com.dordavel.channel.plugin.android.activity.chat;

// TEMP baseline stub, replaced by the real screen.
public class ChatActivity extends android.app.Activity {
}
