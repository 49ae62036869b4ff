package com.dordavel.channel.plugin.android.model.wrapper;

import com.dordavel.channel.plugin.android.model.rest.SupportBot;

import java.util.List;

/**
 * The channel's support bots; null when absent.
 */
public class SupportBotsWrapper {
    private List<SupportBot> supportBots;

    public List<SupportBot> getSupportBots() {
        return supportBots;
    }
}
