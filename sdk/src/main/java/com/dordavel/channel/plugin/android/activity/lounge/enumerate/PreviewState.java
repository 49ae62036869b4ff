/*
 * The lounge preview area's display states.
 */
package com.dordavel.channel.plugin.android.activity.lounge.enumerate;

public enum PreviewState {
    LOADING,
    FAILED,
    WELCOME,
    CHATS
}
