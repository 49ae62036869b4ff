/*
 * Keeps guest values that outlive a launch in one private preferences file: the veil id, which
 * ServiceFactory sends as a header once checked in, the push device token, and the chat id a
 * tapped push should open. Each getter returns null until its setter has stored a value.
 */
package com.dordavel.channel.plugin.android.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

/**
 * Values kept across launches: the guest's veil id, the push token, and the chat a tapped push
 * asks to open.
 */
public class PrefSupervisor {
    private static final String PREF_NAME = "ChannelPlugin";
    /**
     * This key lives in this file, not the check-in one, so CheckInPrefSupervisor.clear leaves it
     * in place.
     */
    private static final String KEY_PUSH_CHAT_ID = "PUSH_CHAT_ID";
    private static final String KEY_DEVICE_TOKEN = "DEVICE_TOKEN";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    public static String getVeilId(Context context) {
        return getPreferences(context).getString(Const.VEIL_ID_SETTING_KEY, null);
    }

    /**
     * Passing null removes the stored id, as putString with null does in SharedPreferences.
     */
    public static void setVeilId(Context context, @Nullable String veilId) {
        getPreferences(context).edit().putString(Const.VEIL_ID_SETTING_KEY, veilId).apply();
    }

    @Nullable
    public static String getPushChatId(Context context) {
        return getPreferences(context).getString(KEY_PUSH_CHAT_ID, null);
    }

    public static void setPushChatId(Context context, @Nullable String chatId) {
        getPreferences(context).edit().putString(KEY_PUSH_CHAT_ID, chatId).apply();
    }

    @Nullable
    public static String getDeviceToken(Context context) {
        return getPreferences(context).getString(KEY_DEVICE_TOKEN, null);
    }

    public static void setDeviceToken(Context context, @Nullable String token) {
        getPreferences(context).edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }
}
