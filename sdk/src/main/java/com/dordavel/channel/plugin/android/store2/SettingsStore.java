package com.dordavel.channel.plugin.android.store2;

import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.channel.plugin.android.store2.state.EnumState;

import java.util.Locale;

/**
 * Settings shared by every screen; the locale starts as the device's language.
 */
public class SettingsStore {
    private static SettingsStore instance;

    public final EnumState<Language> locale = new EnumState<>(Language.fromString(Locale.getDefault().getLanguage()));

    public static synchronized SettingsStore get() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }
}
