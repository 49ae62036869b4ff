/*
 * Wraps one Message; the field is package-private, so classes in this package can set it directly.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

import com.dordavel.channel.plugin.android.model.rest.Message;

public class MessageWrapper {
    Message message;

    public Message getMessage() {
        return message;
    }
}
