/*
 * Schema of a profile bot field: a key, an I18n name and a type. It also carries channel and
 * timestamp fields that have no accessors.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Entity;

public class ProfileBotSchema implements Entity {
    // Part.

    private String id;

    @Nullable private String key;
    @Nullable private I18n nameI18n;
    @Nullable private String type;
    private String channelId;
    private Long createdAt;
    private Long updatedAt;

    // Override:Entity.

    @Override
    public String getId() {
        return null;
    }

    // Accessor.

    @Nullable
    public String getKey() {
        // Key, name and type are returned as stored and may be null.
        return key;
    }

    @Nullable
    public I18n getNameI18n() {
        return nameI18n;
    }

    @Nullable
    public String getType() {
        return type;
    }
}
