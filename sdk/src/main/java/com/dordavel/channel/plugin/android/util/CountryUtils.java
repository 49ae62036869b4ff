/*
 * Picks a default calling code from the current locale setting: 82 for KOREAN, 81 for JAPANESE,
 * and 1 for any other locale.
 */
package com.dordavel.channel.plugin.android.util;

import com.dordavel.channel.plugin.android.store2.SettingsStore;

public class CountryUtils {
    public static int getDefaultCountryCodeInt() {
        switch (SettingsStore.get().locale.get()) {
            case KOREAN:
                return 82;
            case JAPANESE:
                return 81;
            default:
                return 1;
        }
    }
}
