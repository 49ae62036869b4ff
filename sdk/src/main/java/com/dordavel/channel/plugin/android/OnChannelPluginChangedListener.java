/*
 * Receives badge updates carrying the unread count; listeners register through ChannelPlugin.
 */
package com.dordavel.channel.plugin.android;

public interface OnChannelPluginChangedListener {
    void badgeChanged(int unreadCount);
}
