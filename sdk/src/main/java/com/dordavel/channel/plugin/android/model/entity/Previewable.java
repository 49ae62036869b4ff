/*
 * Gives a URL together with a width and height for a preview.
 */
package com.dordavel.channel.plugin.android.model.entity;

public interface Previewable {
    String getUrl();
    Integer getWidth();
    Integer getHeight();
}
