/*
 * A link button with a title, a URL and a theme, each returned as is and possibly null.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

public class Button {
    @Nullable private String title;
    @Nullable private String url;
    @Nullable private String theme;

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public String getTheme() {
        return theme;
    }
}
