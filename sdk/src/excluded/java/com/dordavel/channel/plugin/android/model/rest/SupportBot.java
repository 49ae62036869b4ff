/*
 * Identifies a support bot as an Entity by its id; the channel id is stored but has no getter.
 */
package com.dordavel.channel.plugin.android.model.rest;

import com.dordavel.channel.plugin.android.model.entity.Entity;

public class SupportBot implements Entity {

    private String id;
    private String channelId;

    @Override
    public String getId() {
        return id;
    }
}
