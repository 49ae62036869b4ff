/*
 * A log entry with an action, which can tell whether it is a close event.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.util.CompareUtils;

public class Log {
    @Nullable private String action;

    ///////////////////////
    // Accessor.
    ///////////////////////

    @Nullable
    public String getAction() {
        return action;
    }

    ///////////////////////
    // In.
    ///////////////////////

    public boolean isClose() {
        // Checks the action against a one-element array holding "close" by way of
        // CompareUtils.exists.
        return CompareUtils.exists(action, new String[]{ "close" });
    }
}
