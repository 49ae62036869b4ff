/*
 * Result of ChannelPlugin.checkIn: success, or failure with a ChannelException status.
 */
package com.dordavel.channel.plugin.android;

public interface OnCheckInListener {
    void onSuccessed();
    void onFailed(ChannelException channelException);
}
