package com.dordavel.channel.plugin.android.model.rest;

import android.graphics.Color;

/**
 * The chat look a channel chose: its background color and the text color on it, as "#RRGGBB".
 */
public class Plugin {
    private String color;
    private String textColor;

    /**
     * A missing or unreadable color falls back to black background and white text.
     */
    public int getBackgroundColor() {
        return parse(color, Color.BLACK);
    }

    public int getTextColor() {
        return parse(textColor, Color.WHITE);
    }

    private static int parse(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return fallback;
        }
    }
}
