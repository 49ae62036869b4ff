/*
 * Keeps the checked-in user's id in a preferences file of its own, apart from the one
 * PrefSupervisor uses, so check-out can wipe it alone; ServiceFactory reads it to send the user id
 * header.
 */
package com.dordavel.channel.plugin.android.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.CheckIn;

/**
 * The user id of the current check-in, kept until check-out.
 */
public class CheckInPrefSupervisor {
    private static final String PREF_NAME = "ChannelPluginCheckIn";

    public static void set(Context context, @Nullable CheckIn checkIn) {
        // Clearing first means set with null works like clear, and a new check-in never keeps an
        // earlier guest's id.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear();
        if (checkIn != null) {
            editor.putString(Const.USER_ID_SETTING_KEY, checkIn.getUserId());
        }
        // apply saves in the background, but reads in this process see the new value at once.
        editor.apply();
    }

    @Nullable
    public static String getUserId(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(Const.USER_ID_SETTING_KEY, null);
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
