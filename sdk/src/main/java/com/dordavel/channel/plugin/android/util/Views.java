/*
 * Sets a view's visibility from a boolean and ignores a null view. The hidden state is GONE unless
 * the caller passes another value, such as INVISIBLE.
 */
package com.dordavel.channel.plugin.android.util;

import android.view.View;

public class Views {
    public static void setVisibility(View view, boolean isVisible, int invisibleValue) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : invisibleValue);
        }
    }

    public static void setVisibility(View view, boolean isVisible) {
        setVisibility(view, isVisible, View.GONE);
    }
}
