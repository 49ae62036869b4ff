package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Type and buttons are both optional. The button list may be null.
 */
public class MessageAction {
    @Nullable private String type;
    @Nullable private List<ActionButton> buttons;

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public List<ActionButton> getButtons() {
        return buttons;
    }
}
