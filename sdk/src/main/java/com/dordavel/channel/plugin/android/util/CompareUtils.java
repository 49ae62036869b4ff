package com.dordavel.channel.plugin.android.util;

import android.support.annotation.Nullable;

public class CompareUtils {

    /**
     * Null-safe equality: two nulls are the same.
     */
    public static boolean isSame(@Nullable Object a, @Nullable Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True when target equals one of the candidates.
     */
    public static boolean exists(@Nullable Object target, Object[] candidates) {
        for (Object candidate : candidates) {
            if (isSame(target, candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null-safe compare in which null sorts before every value and two nulls are equal.
     */
    public static <T extends Comparable<T>> int compare(@Nullable T a, @Nullable T b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }
}
