/*
 * A link preview attached to a message: its id, address and an optional title that may be null.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

/**
 * Preview of a link found in a message.
 */
public class WebPage implements ChannelModel {
    private String id;
    private String url;
    @Nullable private String title;

    @Override
    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Nullable
    public String getTitle() {
        return title;
    }
}
