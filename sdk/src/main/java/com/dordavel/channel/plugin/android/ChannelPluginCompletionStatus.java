package com.dordavel.channel.plugin.android;

/**
 * Outcome of a boot, as OnBootListener reports it.
 */
@Deprecated
public enum ChannelPluginCompletionStatus {
    SUCCESS,
    NOT_INITIALIZED,
    NETWORK_TIMEOUT,
    NOT_AVAILABLE_VERSION,
    UNKNOWN_ERROR
}
