/*
 * Deprecated callback interface for messenger show and hide, unread badge changes, received
 * pushes, chat link clicks and profile value changes.
 */
package com.dordavel.channel.plugin.android;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.etc.PushEvent;

@Deprecated
public interface ChannelPluginListener {
    @Deprecated void willShowMessenger();
    @Deprecated void willHideMessenger();
    @Deprecated void onChangeBadge(int totalUnread);
    @Deprecated void onReceivePush(PushEvent pushEvent);
    @Deprecated boolean onClickChatLink(String url);
    @Deprecated void onChangeProfile(String key, @Nullable Object value);
}
