package com.dordavel.channel.plugin.android.enumerate;

/**
 * Plugin-wide happenings posted on RxBus inside a CommandBus.
 */
public enum Command {
    CHECKED_IN,
    CHECKED_OUT,
    APP_STARTED,
    APP_STOPPED,
    SOCKET_CONNECTED,
    SOCKET_DISCONNECTED,
    SOCKET_RECONNECTING,
    READY,
    JOINED,
    LEAVED,
    UNAUTHORIZED
}
