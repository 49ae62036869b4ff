/*
 * Deprecated callback that receives the boot completion status and a user that may be null.
 */
package com.dordavel.channel.plugin.android;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.User;

@Deprecated
public interface OnBootListener {
    @Deprecated void onCompletion(ChannelPluginCompletionStatus status, @Nullable User user);
}
