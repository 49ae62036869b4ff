/*
 * Wraps a local image path as a FileMeta and returns the stored path as its url. Instances come
 * only from create, because the constructor is private.
 */
package com.dordavel.channel.plugin.android.model.etc;

import com.dordavel.channel.plugin.android.model.entity.FileMeta;
import com.dordavel.channel.plugin.android.util.TimeUtils;

public class LocalImageFile implements FileMeta {
    private String url;

    private LocalImageFile(String url) {
        this.url = url;
    }

    public static LocalImageFile create(String url) {
        return new LocalImageFile(url);
    }

    /**
     * A local file is known by its url.
     */
    @Override
    public String getId() {
        return url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        // Builds a fresh name from the current time on each call, so two calls may return
        // different names. If getCurrentTime returns 42, the name is "42.png".
        return String.format("%s.png", Long.toString(TimeUtils.getCurrentTime()));
    }

}
