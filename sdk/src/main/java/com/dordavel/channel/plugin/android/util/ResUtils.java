package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.ChannelStore;

/**
 * Texts looked up by key: "ch.photo.limit_alert" reads the string resource ch_photo_limit_alert of
 * the app. A key with no resource is returned as it is.
 */
public class ResUtils {

    public static String getString(@Nullable Context context, String key) {
        if (context == null) {
            return key;
        }
        int id = context.getResources().getIdentifier(key.replace('.', '_'), "string", context.getPackageName());
        return id != 0 ? context.getString(id) : key;
    }

    /**
     * Uses the application the plugin was initialized with.
     */
    public static String getString(String key) {
        return getString(ChannelStore.getContext(), key);
    }
}
