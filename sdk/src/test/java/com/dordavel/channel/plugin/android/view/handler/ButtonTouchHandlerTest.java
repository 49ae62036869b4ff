/*
 * Checks under Robolectric that ButtonTouchHandler sets the view's alpha to its first value when
 * built, drops it to the second on a press, and restores it on release or cancel. A press on a
 * disabled view leaves the alpha as it is. Every touch must return false.
 */
package com.dordavel.channel.plugin.android.view.handler;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ButtonTouchHandlerTest {
    private static void touch(ButtonTouchHandler handler, View view, int action) {
        // Each event is a single pointer at (1, 1) with zero times; only the action changes
        // between calls.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        // false leaves the event to the view's own click handling
        assertFalse(handler.onTouch(view, event));
        event.recycle();
    }

    @Test
    public void pressDimsUntilReleaseOrCancelUnlessDisabled() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The 0.1 set here is overwritten by the constructor, which shows the handler applies its
        // normal alpha (0.9) at once rather than on the first touch.
        view.setAlpha(0.1f);
        ButtonTouchHandler handler = new ButtonTouchHandler(view, 0.9f, 0.4f);
        assertEquals(0.9f, view.getAlpha(), 0f);

        touch(handler, view, MotionEvent.ACTION_DOWN);
        assertEquals(0.4f, view.getAlpha(), 0f);
        touch(handler, view, MotionEvent.ACTION_UP);
        assertEquals(0.9f, view.getAlpha(), 0f);

        touch(handler, view, MotionEvent.ACTION_DOWN);
        touch(handler, view, MotionEvent.ACTION_CANCEL);
        assertEquals(0.9f, view.getAlpha(), 0f);

        // Once disabled, a press no longer dims, so the alpha stays at 0.9.
        view.setEnabled(false);
        touch(handler, view, MotionEvent.ACTION_DOWN);
        assertEquals(0.9f, view.getAlpha(), 0f);
    }
}
