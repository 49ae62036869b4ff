/*
 * Wraps a single message, and same-package code may assign its field directly.
 */
package com.dordavel.channel.plugin.android.model.repo;

import com.dordavel.channel.plugin.android.model.rest.Message;

public class MessageRepo extends BaseRepo {
    Message message;

    public Message getMessage() {
        return message;
    }
}
