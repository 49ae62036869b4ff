package com.dordavel.channel.plugin.android.event;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.UserChat;

/**
 * A push from the socket: the text to show and the chat it belongs to; the sender is not kept.
 */
public class PushBus {
    private final String description;
    @Nullable
    private final UserChat userChat;

    public PushBus(String description, @Nullable ProfileEntity profileEntity, @Nullable UserChat userChat) {
        this.description = description;
        this.userChat = userChat;
    }

    public String getDescription() {
        return description;
    }

    @Nullable
    public UserChat getUserChat() {
        return userChat;
    }
}
