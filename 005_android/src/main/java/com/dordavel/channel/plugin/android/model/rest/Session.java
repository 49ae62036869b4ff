package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Entity;
import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity;

public class Session implements Entity, UpdatableEntity {
    ///////////////////////
    // Part.
    ///////////////////////

    public static final String CLASSNAME = "chatSession";

    private String id;

    @Nullable private String chatId;
    @Nullable private String personType;
    @Nullable private String personId;
    /**
     * Boxed, so null means no alert count was provided.
     */
    @Nullable private Integer alert;
    @Nullable private Long readAt;
    /**
     * Null when the session carries no update time.
     */
    @Nullable private Long updatedAt;

    ///////////////////////
    // Override:Entity.
    ///////////////////////

    @Override
    public String getId() {
        // Identity is the chat id, not the session's own id, so id-based lookups match the chat.
        // It can be null.
        return chatId;
    }

    ///////////////////////
    // Accessor.
    ///////////////////////

    @Nullable
    public String getChatId() {
        return chatId;
    }

    @Nullable
    public String getPersonType() {
        return personType;
    }

    @Nullable
    public String getPersonId() {
        return personId;
    }

    @Nullable
    public Integer getAlert() {
        return alert;
    }

    @Nullable
    public Long getReadAt() {
        return readAt;
    }

    ///////////////////////
    // Override:UpdatableEntity.
    ///////////////////////

    @Nullable
    @Override
    public Long getUpdatedAt() {
        return updatedAt;
    }
}
