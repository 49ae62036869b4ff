/*
 * The channel a guest checked into, as the server sends it: its id and display name.
 */
package com.dordavel.channel.plugin.android.model.rest;

public class Channel implements ChannelModel {
    private String id;
    private String name;

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
