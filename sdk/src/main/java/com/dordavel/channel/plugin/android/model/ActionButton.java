/*
 * Holds one action button's key, text and localized value, and only its message can be set after
 * creation.
 */
package com.dordavel.channel.plugin.android.model;

import com.dordavel.channel.plugin.android.model.rest.I18n;
import com.dordavel.channel.plugin.android.model.rest.Message;

public class ActionButton {
    private String key;
    private String text;

    private I18n value;
    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    /**
     * Resolves the stored I18n with get(), and throws NullPointerException when no value was set.
     */
    public String getValue() {
        return value.get();
    }

    private Message message;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
