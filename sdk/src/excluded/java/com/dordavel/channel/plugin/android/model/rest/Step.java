/*
 * Holds a message string and an ImageThumb, each read only through its getter.
 */
package com.dordavel.channel.plugin.android.model.rest;

public class Step {

    private String message;
    private ImageThumb imageThumb;

    public String getMessage() {
        return message;
    }

    public ImageThumb getImageThumb() {
        return imageThumb;
    }
}
