package com.dordavel.channel.plugin.android.model.rest;

/**
 * A channel's canned text, keyed for the place it is shown.
 */
public class Script {
    private String id;
    private String key;
    private String message;
}
