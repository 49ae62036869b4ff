/*
 * Wraps a push bot reach result that holds the push bot, the bot and the chosen variant. The
 * result counts as valid only when the push bot is present, and set upserts the bot into
 * BotStore.get().bots.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

import com.dordavel.channel.plugin.android.model.rest.Bot;
import com.dordavel.channel.plugin.android.model.rest.PushBot;
import com.dordavel.channel.plugin.android.model.rest.PushBotVariant;
import com.dordavel.channel.plugin.android.store2.BotStore;

public class PushBotReachRepo extends BaseRepo {

    private PushBot nudge;
    private Bot bot;
    private PushBotVariant nudgeVariant;
    private Boolean reach;

    /**
     * A missing reach flag reads as false.
     */
    public Boolean isReach() {
        return reach != null ? reach : false;
    }

    @Override
    public boolean isValid() {
        return nudge != null;
    }

    @Override
    public void set() {
        BotStore.get().bots.upsert(bot);
    }

    /**
     * Reports true when either the variant or the bot is missing.
     */
    public boolean isOriginState() {
        return nudgeVariant == null || bot == null;
    }

    public PushBotVariant getPushBotVariant() {
        return nudgeVariant;
    }

    public PushBot getPushBot() {
        return nudge;
    }
}
