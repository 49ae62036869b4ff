/*
 * A message's attached file as the server sends it, with its name, size, address and image flag.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.FileMeta;

/**
 * A file attached to a message; images can be shown inline.
 */
public class File implements ChannelModel, FileMeta {
    private String id;
    private String name;
    private long size;
    @Nullable private Boolean image;
    private String url;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    /**
     * The server may leave the image flag out; a missing flag reads as false, so only an explicit
     * true marks an image.
     */
    public boolean isImage() {
        return image != null && image;
    }
}
