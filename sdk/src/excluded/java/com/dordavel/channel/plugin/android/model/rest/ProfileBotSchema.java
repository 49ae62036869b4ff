/*
 * Holds a schema record with a key, a localized name (I18n) and a type string, each read through a
 * getter. The channel id and the created and updated timestamps are stored but have no getters.
 */
package com.dordavel.channel.plugin.android.model.rest;

import com.dordavel.channel.plugin.android.model.entity.Entity;

public class ProfileBotSchema implements Entity {
    private String id;
    private String channelId;
    private String key;
    private I18n nameI18n;
    private String type;
    private Long createdAt;
    private Long updatedAt;

    @Override
    public String getId() {
        return null;
    }

    public String getKey() {
        return key;
    }

    public I18n getNameI18n() {
        return nameI18n;
    }

    public String getType() {
        return type;
    }
}
