/*
 * Repo carrying an optional support bot, which is returned as is and is null when absent.
 */
package com.dordavel.channel.plugin.android.model.repo;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.SupportBot;

public class SupportBotRepo extends BaseRepo {
    // Part.

    @Nullable
    private SupportBot supportBot;

    // Accessor.

    @Nullable
    public SupportBot getSupportBot() {
        return supportBot;
    }
}
