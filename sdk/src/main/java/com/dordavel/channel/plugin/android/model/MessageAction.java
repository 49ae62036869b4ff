/*
 * Pairs an action type string with its ActionButton list, and the getter returns that list itself,
 * not a copy.
 */
package com.dordavel.channel.plugin.android.model;

import java.util.List;

public class MessageAction {
    private String type;
    private List<ActionButton> buttons;

    public String getType() {
        return type;
    }

    public List<ActionButton> getButtons() {
        return buttons;
    }
}
