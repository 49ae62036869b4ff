/*
 * Check-in answer as parsed by Gson: the channel and its plugin look, then the guest, given as a
 * user or a veil, and the guest's sessions.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.model.rest.Veil;

import java.util.ArrayList;
import java.util.List;

/**
 * The check-in answer: the channel, its plugin, the guest (a user, or else the veil) and the
 * guest's chat sessions.
 */
public class PluginWrapper {
    private Channel channel;
    private Plugin plugin;
    /**
     * Either user or veil may be absent, so callers must null-check each.
     */
    @Nullable private User user;
    @Nullable private Veil veil;
    @Nullable private List<Session> sessions;

    public Channel getChannel() {
        return channel;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    @Nullable
    public User getUser() {
        return user;
    }

    @Nullable
    public Veil getVeil() {
        return veil;
    }

    /**
     * A missing list reads as a new empty list on each call, so the result is never null and
     * adding to it changes nothing stored.
     */
    public List<Session> getSessions() {
        return sessions != null ? sessions : new ArrayList<Session>();
    }
}
