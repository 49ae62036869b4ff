package com.dordavel.channel.plugin.android.model.rest;

import com.dordavel.channel.plugin.android.store2.SettingsStore;

/**
 * A text with its translations; get picks the one for the current locale and falls back to text.
 */
public class I18n {
    private String text;
    private String en;
    private String ko;
    private String ja;

    public String get() {
        String translated;
        switch (SettingsStore.get().locale.get()) {
            case KOREAN:
                translated = ko;
                break;
            case JAPANESE:
                translated = ja;
                break;
            default:
                translated = en;
        }
        return translated != null ? translated : text;
    }
}
