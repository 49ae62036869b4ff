/*
 * Answer of the single-chat calls in ChannelApi, creating or fetching a chat: the chat, the
 * guest's session in it if any, and managers.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.Manager;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.UserChat;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat with the guest's session in it and the managers who wrote there.
 */
public class UserChatWrapper {
    private UserChat userChat;
    @Nullable private Session session;
    @Nullable private List<Manager> managers;

    public UserChat getUserChat() {
        return userChat;
    }

    @Nullable
    public Session getSession() {
        return session;
    }

    /**
     * A missing list reads as a new empty list, never null.
     */
    public List<Manager> getManagers() {
        return managers != null ? managers : new ArrayList<Manager>();
    }
}
