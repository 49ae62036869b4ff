/*
 * Holds a check-in failure: the cause as a StatusCode, fixed at construction, and the readable
 * text as the standard Exception message.
 */
package com.dordavel.channel.plugin.android;

/**
 * Why a check-in failed, with the server's or the plugin's message.
 */
public class ChannelException extends Exception {

    public enum StatusCode {
        NOT_INITIALIZED,
        ALREADY_CHECKED_IN,
        NOT_AVAILABLE_VERSION,
        NETWORK_TIMEOUT,
        CHECK_IN_ERROR,
        UNKNOWN
    }

    /**
     * Final, so it is never reassigned after construction.
     */
    private final StatusCode statusCode;

    public ChannelException(StatusCode statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }
}
