package com.dordavel.channel.plugin.android.enumerate.userchat;

/**
 * The chat list's link to the socket: READY while updates arrive live, DISCONNECTED after a drop
 * until the socket is ready again.
 */
public enum UserChatListState {
    READY,
    DISCONNECTED
}
