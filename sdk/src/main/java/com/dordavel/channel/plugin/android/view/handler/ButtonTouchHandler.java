/*
 * Touch listener that dims a view to the pressed alpha on touch down and restores the normal alpha
 * on up or cancel, only while the view is enabled.
 */
package com.dordavel.channel.plugin.android.view.handler;

import android.view.MotionEvent;
import android.view.View;

public class ButtonTouchHandler implements View.OnTouchListener {
    private float normal = 1.0f;
    private float pressed = 0.3f;

    /**
     * Leaves the view's alpha untouched until its first touch.
     */
    public ButtonTouchHandler() { }

    // initial transparency to normal
    public ButtonTouchHandler(View view) {
        view.setAlpha(normal);
    }

    public ButtonTouchHandler(View view, float normal, float pressed) {
        this.normal = normal; this.pressed = pressed;
        view.setAlpha(normal);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v.isEnabled()) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(pressed);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(normal);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
