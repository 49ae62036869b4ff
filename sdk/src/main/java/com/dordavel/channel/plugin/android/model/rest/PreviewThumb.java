package com.dordavel.channel.plugin.android.model.rest;

import com.dordavel.channel.plugin.android.model.entity.Previewable;

/**
 * A preview image; width and height may be null when unknown.
 */
public class PreviewThumb implements Previewable {
    private String url;
    private Integer width;
    private Integer height;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Integer getWidth() {
        return width;
    }

    @Override
    public Integer getHeight() {
        return height;
    }
}
