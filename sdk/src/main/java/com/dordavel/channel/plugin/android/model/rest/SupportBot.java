/*
 * A support bot known only by its id, which is also its entity id.
 */
package com.dordavel.channel.plugin.android.model.rest;

import com.dordavel.channel.plugin.android.model.entity.Entity;

public class SupportBot implements Entity {
    ///////////////////////
    // Part.
    ///////////////////////

    private String id;

    ///////////////////////
    // Override:Entity.
    ///////////////////////

    @Override
    public String getId() {
        return id;
    }
}
