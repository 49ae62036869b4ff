/*
 * Receives the result of a tag update: an exception, a user, either possibly null.
 */
package com.dordavel.channel.plugin.android.open.callback;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.User;

public interface TagUpdateCallback {
    void callback(@Nullable Exception e, @Nullable User user);
}
