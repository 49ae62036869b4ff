package com.dordavel.channel.plugin.android.activity.userchat_list;

import com.dordavel.channel.plugin.android.model.rest.UserChat;

/**
 * Receives the chat whose row was tapped outside edit mode.
 */
public interface OnUserChatClickListener {
    void onUserChatClick(UserChat userChat);
}
