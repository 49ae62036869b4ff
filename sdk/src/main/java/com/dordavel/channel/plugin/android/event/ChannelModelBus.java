package com.dordavel.channel.plugin.android.event;

import com.dordavel.channel.plugin.android.model.rest.ChannelModel;

/**
 * A model the socket created or updated (upsert true) or deleted (upsert false).
 */
public class ChannelModelBus {
    private final ChannelModel model;
    private final boolean upsert;

    public ChannelModelBus(ChannelModel model, boolean upsert) {
        this.model = model;
        this.upsert = upsert;
    }

    public ChannelModel getModel() {
        return model;
    }

    public boolean isUpsert() {
        return upsert;
    }
}
