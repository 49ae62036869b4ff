/*
 * A button with a key, a label text and a message. Key and text read as empty strings when absent.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

public class ActionButton {
    @Nullable private String key;
    @Nullable private String text;
    private Message message;

    public String getKey() {
        return key != null ? key : "";
    }

    public String getText() {
        return text != null ? text : "";
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        // The message is the only field that can be replaced after creation.
        this.message = message;
    }
}
