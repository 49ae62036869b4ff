/*
 * Holds one process-wide map of bots keyed by each bot's id; get creates the instance on first
 * use, under the class lock.
 */
package com.dordavel.channel.plugin.android.store2;

import com.dordavel.channel.plugin.android.model.rest.Bot;
import com.dordavel.channel.plugin.android.store2.state.MapState;

/**
 * Bots seen so far, by id.
 */
public class BotStore {
    private static BotStore instance;

    public final MapState<String, Bot> bots = new MapState<>(Bot::getId);

    public static synchronized BotStore get() {
        if (instance == null) {
            instance = new BotStore();
        }
        return instance;
    }
}
