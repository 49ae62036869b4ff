package com.dordavel.channel.plugin.android.activity.common.navigation;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordavel.channel.plugin.android.ChannelStore;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.view.handler.ButtonTouchHandler;

/**
 * The top bar of the SDK's screens, in the plugin's color. Children from the layout (a title)
 * come first; actions are added after them, at the end of the bar.
 */
public class NavigationView extends LinearLayout {

    public NavigationView(Context context) {
        super(context);
        init();
    }

    public NavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Plugin plugin = ChannelStore.getPlugin();
        setBackgroundColor(plugin != null ? plugin.getBackgroundColor() : getResources().getColor(R.color.ch_accent));
    }

    /**
     * Adds an icon button of the given size in dp and returns it.
     */
    public View addAction(@DrawableRes int iconId, float sizeDp, View.OnClickListener listener) {
        ImageView action = new ImageView(getContext());
        int size = dp(sizeDp);
        int padding = dp(16);
        LayoutParams params = new LayoutParams(size + 2 * padding, size + 2 * padding);
        action.setLayoutParams(params);
        action.setPadding(padding, padding, padding, padding);
        action.setImageResource(iconId);
        action.setOnClickListener(listener);
        action.setOnTouchListener(new ButtonTouchHandler(action));
        addView(action);
        return action;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
