/*
 * Holds one person's state in one chat: the chat id, the person's type and id, alert and unread
 * counts, read, create and update times, and watch and notification settings. Every accessor
 * returns its field as stored, with no defaults, so any field may come back null. Entity identity
 * comes from chatId, not from the session's own id field.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Entity;
import com.dordavel.channel.plugin.android.model.entity.RecordUpdatesEntity;
import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity;

public class Session implements Entity, RecordUpdatesEntity, UpdatableEntity, ChannelModel {
    ///////////////////////
    // Part.
    ///////////////////////

    public static final String CLASSNAME = "chatSession";

    private String id;

    @Nullable private String chatId;
    /**
     * This type and id name whose session this is, and can be passed to PersonEntity.isOwnedBy,
     * which accepts null for either.
     */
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
    private String channelId;
    private String chatType;
    private String watch;
    private String notificationLevel;
    private Long createdAt;
    private Integer unread;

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
        // Returned boxed with no default, unlike User.getAlert, which turns a missing count into
        // 0, so callers must check for null.
        return alert;
    }

    @Nullable
    public Long getReadAt() {
        return readAt;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChatType() {
        return chatType;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    /**
     * Returned boxed as stored, and unboxing it at the caller throws if the field was never set.
     */
    public Integer getUnread() {
        return unread;
    }

    public String getWatch() {
        return watch;
    }

    public String getNotificationLevel() {
        return notificationLevel;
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
