/*
 * A guest's conversation as the server sends it; as a ChannelModel it can ride on ChannelModelBus,
 * and its update time comes through UpdatableEntity.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity;

/**
 * One conversation between a guest and the channel.
 */
public class UserChat implements ChannelModel, UpdatableEntity {
    private String id;
    private String personType;
    private String personId;
    @Nullable private String state;
    @Nullable private String managerId;
    @Nullable private Long createdAt;
    @Nullable private Long updatedAt;

    @Override
    public String getId() {
        return id;
    }

    public String getPersonType() {
        return personType;
    }

    public String getPersonId() {
        return personId;
    }

    /**
     * state may be null; the constant is compared against it, so a null state counts as not
     * removed instead of failing.
     */
    public boolean isRemoved() {
        return Const.USER_CHAT_STATE_REMOVED.equals(state);
    }

    @Nullable
    public String getManagerId() {
        return managerId;
    }

    @Nullable
    public Long getCreatedAt() {
        return createdAt;
    }

    @Nullable
    @Override
    public Long getUpdatedAt() {
        return updatedAt;
    }
}
