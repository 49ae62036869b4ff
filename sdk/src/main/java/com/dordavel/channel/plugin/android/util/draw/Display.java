package com.dordavel.channel.plugin.android.util.draw;

import android.content.res.Resources;

public class Display {
    /**
     * Phones have a smallest width under 600dp; tablets have 600dp or more.
     */
    public static boolean isMobile() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600;
    }
}
