package com.dordavel.channel.plugin.android.event;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.enumerate.Command;

/**
 * A command with its optional payload, e.g. the chat id of JOINED or the forced flag of
 * SOCKET_DISCONNECTED.
 */
public class CommandBus {
    private final Command command;
    @Nullable
    private final Object object;

    public CommandBus(Command command) {
        this(command, null);
    }

    public CommandBus(Command command, @Nullable Object object) {
        this.command = command;
        this.object = object;
    }

    public Command getCommand() {
        return command;
    }

    @Nullable
    public Object getObject() {
        return object;
    }
}
