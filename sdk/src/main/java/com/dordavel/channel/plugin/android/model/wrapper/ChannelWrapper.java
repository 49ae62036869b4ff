/*
 * Wraps a response that carries a channel, a user, a default plugin and a veil. Only the channel
 * has a getter, and update is a no-op override.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.model.rest.Veil;

public class ChannelWrapper extends BaseRepo {

    private Channel channel;
    private User user;
    private Plugin defaultPlugin;
    private Veil veil;

    public Channel getChannel() {
        return channel;
    }

    @Override
    public void update() {
    }
}
