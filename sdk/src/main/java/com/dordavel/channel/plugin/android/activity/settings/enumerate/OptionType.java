package com.dordavel.channel.plugin.android.activity.settings.enumerate;

/**
 * The kinds of option a settings row can hold.
 */
public enum OptionType {
    LANGUAGE,
    TRANSLATION,
    MARKETING
}
