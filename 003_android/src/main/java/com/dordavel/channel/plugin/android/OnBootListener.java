package com.dordavel.channel.plugin.android;

import android.support.annotation.Nullable;

/**
 * Boot result callback; user may be null, so check before use.
 */
@Deprecated
public interface OnBootListener {
    @Deprecated void onCompletion(ChannelPluginCompletionStatus status, @Nullable User user);
}
