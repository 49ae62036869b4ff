/*
 * Holds the fixed string names for socket messages as two groups of constants, with no state or
 * behavior.
 */
package com.dordavel.channel.plugin.android.socket;

public class SocketEvent {
    /**
     * Each value is its constant's name in lower case, so "LEAVED" maps to "leaved".
     */
    public static final String
            AUTHENTICATED = "authenticated",
            CREATE = "create",
            READY = "ready",
            UPDATE = "update",
            DELETE = "delete",
            JOINED = "joined",
            LEAVED = "leaved",
            PUSH = "push",
            UNAUTHORIZED = "unauthorized",
            TYPING = "typing";

    /**
     * Each value is the constant's name without the ACTION_ prefix, in lower case.
     */
    public static final String
            ACTION_AUTHENTICATION = "authentication",
            ACTION_JOIN = "join",
            ACTION_LEAVE = "leave",
            ACTION_HEARTBEAT = "heartbeat";
}
