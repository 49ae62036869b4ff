/*
 * Turns an error's field and message into one readable line.
 */
package com.dordavel.channel.plugin.android.model.error;

import android.support.annotation.Nullable;

public class Error {
    private String model;
    private String field;
    private String message;

    @Nullable
    public String getMessage() {
        if (field != null && message != null) {
            // Field "email" with message "invalid" gives "email: invalid". Without a field, the
            // bare message is returned, and it may be null.
            return String.format("%s: %s", field, message);
        }
        return message;
    }
}
