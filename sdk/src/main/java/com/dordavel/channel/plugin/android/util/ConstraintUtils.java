/*
 * Edits one constraint by cloning the layout's current constraints into a new ConstraintSet,
 * connecting a side of one view to a side of another, with an optional margin, and applying the
 * set back onto the layout.
 */
package com.dordavel.channel.plugin.android.util;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;

public class ConstraintUtils {

    public static void connect(@NonNull ConstraintLayout layout, int startID, int startSide, int endID, int endSide) {
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);
        set.connect(startID, startSide, endID, endSide);
        set.applyTo(layout);

    }

    public static void connect(@NonNull ConstraintLayout layout, int startID, int startSide, int endID, int endSide, int margin) {
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);
        set.connect(startID, startSide, endID, endSide, margin);
        set.applyTo(layout);
    }
}
