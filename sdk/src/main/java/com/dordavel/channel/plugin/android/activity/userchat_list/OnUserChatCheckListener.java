package com.dordavel.channel.plugin.android.activity.userchat_list;

/**
 * Receives the id of the chat whose row was tapped in edit mode.
 */
public interface OnUserChatCheckListener {
    void onUserChatCheck(String chatId);
}
