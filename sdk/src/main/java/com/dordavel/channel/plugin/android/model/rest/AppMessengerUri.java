/*
 * Carries a single URI string, which is null when absent.
 */
package com.dordavel.channel.plugin.android.model.rest;

public class AppMessengerUri {
    private String uri;

    public String getUri() {
        return uri;
    }
}
