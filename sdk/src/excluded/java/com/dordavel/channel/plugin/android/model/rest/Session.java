/*
 * Holds a person's session state for one chat: which person and chat it belongs to, the chat type,
 * the watch and notification settings, the alert and unread counters, and the read, created and
 * updated timestamps. It acts as an Entity, a RecordUpdatesEntity and an UpdatableEntity, and
 * getId and getUpdatedAt are its only overrides.
 */
package com.dordavel.channel.plugin.android.model.rest;

import com.dordavel.channel.plugin.android.model.entity.Entity;
import com.dordavel.channel.plugin.android.model.entity.RecordUpdatesEntity;
import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity;

public class Session implements Entity, RecordUpdatesEntity, UpdatableEntity {
    public static final String CLASSNAME = "Session";

    private String id;
    private String chatId;
    private String channelId;
    private String personType;
    private String personId;
    private String chatType;
    private String watch;
    private String notificationLevel;
    private Long createdAt;
    private Integer alert;
    private Integer unread;
    private Long readAt;
    private Long updatedAt;

    /**
     * The entity id is the chat id, not the session's own id field, so two sessions for the same
     * chat report the same id.
     */
    @Override
    public String getId() {
        return chatId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChatType() {
        return chatType;
    }

    public String getChatId() {
        return chatId;
    }

    public String getPersonType() {
        return personType;
    }

    public String getPersonId() {
        return personId;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Integer getAlert() {
        return alert;
    }

    public Integer getUnread() {
        return unread;
    }

    public String getWatch() {
        return watch;
    }

    public Long getReadAt() {
        return readAt;
    }

    @Override
    public Long getUpdatedAt() {
        return updatedAt;
    }

    public String getNotificationLevel() {
        return notificationLevel;
    }
}
