package com.dordavel.channel.plugin.android.model.rest;

import com.dordavel.channel.plugin.android.model.entity.Entity;

/**
 * A model the server sends, by REST or socket; ChannelModelBus carries it to the screens.
 */
public interface ChannelModel extends Entity {
}
