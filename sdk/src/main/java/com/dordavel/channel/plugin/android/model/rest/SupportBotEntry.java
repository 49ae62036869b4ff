/*
 * Bundles a support bot, a step, two button lists and a bot. The entity id comes from the support
 * bot, and the message content comes from the step.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Entity;

import java.util.List;

public class SupportBotEntry implements Entity {
    ///////////////////////
    // Part.
    ///////////////////////

    @Nullable private SupportBot supportBot;
    @Nullable private Step step;
    @Nullable private List<ActionButton> buttons;
    /**
     * getLinkButtons reads the step's link buttons, not this field.
     */
    @Nullable private List<Button> linkButtons;
    @Nullable private Bot bot;

    ///////////////////////
    // Accessor(Nullable).
    ///////////////////////

    @Nullable
    public List<ActionButton> getButtons() {
        return buttons;
    }

    ///////////////////////
    // Override:Entity.
    ///////////////////////

    @Override
    public String getId() {
        // The id is borrowed from the support bot, so an entry without one has a null id.
        return supportBot != null ? supportBot.getId() : null;
    }

    ///////////////////////
    // Accessor(Nullable).
    ///////////////////////

    @Nullable
    public List<Block> getBlocks() {
        // Each content getter chains through Step and then NestedMessage, and yields null if
        // either link is missing.
        return step != null ? step.getBlocks() : null;
    }

    @Nullable
    public String getPlainText() {
        return step != null ? step.getPlainText() : null;
    }

    @Nullable
    public List<File> getFiles() {
        return step != null ? step.getFiles() : null;
    }

    @Nullable
    public WebPage getWebPage() {
        return step != null ? step.getWebPage() : null;
    }

    @Nullable
    public List<Button> getLinkButtons() {
        return step != null ? step.getLinkButtons() : null;
    }

    @Nullable
    public Bot getBot() {
        return bot;
    }
}
