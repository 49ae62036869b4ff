/*
 * Returns the id of the first support bot in the wrapper's list, or null when the wrapper or its
 * list is null or the list is empty.
 */
package com.dordavel.channel.plugin.android.util;

import com.dordavel.channel.plugin.android.model.wrapper.SupportBotsWrapper;

public class ConditionUtils {

    public static String getFirstValidSupportBotId(SupportBotsWrapper supportBotsWrapper) {
        if (supportBotsWrapper != null
                && supportBotsWrapper.getSupportBots() != null
                && supportBotsWrapper.getSupportBots().size() > 0) {
            return supportBotsWrapper.getSupportBots().get(0).getId();
        } else {
            return null;
        }
    }
}
