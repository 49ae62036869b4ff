/*
 * Holds a single action string read from a REST model and reports whether that action is "close".
 */
package com.dordavel.channel.plugin.android.model.rest;

import com.dordavel.channel.plugin.android.util.CompareUtils;

public class Log {

    private String action;

    public String getAction() {
        return action;
    }

    public boolean isClose() {
        return CompareUtils.exists(action, new String[]{"close"});
    }
}
