package com.dordavel.channel.plugin.android.model.wrapper;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.Manager;
import com.dordavel.channel.plugin.android.model.rest.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of messages. next is the id to page on from, and null on the last page.
 */
public class MessagesWrapper {
    @Nullable private List<Message> messages;
    @Nullable private String next;
    @Nullable private List<Manager> managers;

    public List<Message> getMessages() {
        return messages != null ? messages : new ArrayList<Message>();
    }

    @Nullable
    public String getNext() {
        return next;
    }

    public List<Manager> getManagers() {
        return managers != null ? managers : new ArrayList<Manager>();
    }
}
