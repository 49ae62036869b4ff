package com.dordavel.channel.plugin.android.model.wrapper;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.Manager;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.UserChat;

import java.util.ArrayList;
import java.util.List;

/**
 * The guest's chats with each chat's last message, the managers who wrote in them and the
 * guest's sessions. Missing lists read as empty.
 */
public class UserChatsWrapper {
    @Nullable private List<UserChat> userChats;
    @Nullable private List<Message> messages;
    @Nullable private List<Manager> managers;
    @Nullable private List<Session> sessions;

    public List<UserChat> getUserChats() {
        return userChats != null ? userChats : new ArrayList<UserChat>();
    }

    public List<Message> getMessages() {
        return messages != null ? messages : new ArrayList<Message>();
    }

    public List<Manager> getManagers() {
        return managers != null ? managers : new ArrayList<Manager>();
    }

    public List<Session> getSessions() {
        return sessions != null ? sessions : new ArrayList<Session>();
    }
}
