package com.dordavel.channel.plugin.android.model.rest.media.instagram;

/**
 * One Instagram post shown as a thumbnail: its id, link and image.
 */
public class InstagramData {
    private String id;
    private String permalink;
    private String mediaUrl;
}
