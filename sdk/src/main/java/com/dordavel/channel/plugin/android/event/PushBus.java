package com.dordavel.channel.plugin.android.event;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.UserChat;

/**
 * A push from the socket: the text to show, who sent it and the chat it belongs to.
 */
public class PushBus {
    private final String description;
    @Nullable
    private final ProfileEntity profileEntity;
    @Nullable
    private final UserChat userChat;

    public PushBus(String description, @Nullable ProfileEntity profileEntity, @Nullable UserChat userChat) {
        this.description = description;
        this.profileEntity = profileEntity;
        this.userChat = userChat;
    }

    public String getDescription() {
        return description;
    }

    @Nullable
    public ProfileEntity getProfileEntity() {
        return profileEntity;
    }

    @Nullable
    public UserChat getUserChat() {
        return userChat;
    }
}
