package com.dordavel.channel.plugin.android.util;

import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Date and time in the device's zone, e.g. "2024-03-05 14:07"; null gives null.
     */
    @Nullable
    public static String formatDatetime(@Nullable Long time) {
        if (time == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    /**
     * Only the time for today, e.g. "14:07"; the date for any other day, e.g. "2024-03-05".
     */
    public static String formatShort(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd", Locale.US).format(new Date(time));
    }
}
