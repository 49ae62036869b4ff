/*
 * Dialog whose content is a description TextView inflated from the library layout, centered unless
 * a gravity is given.
 */
package com.dordavel.channel.plugin.android.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;

public class ChannelDialog extends BaseDialog<ChannelDialog> {
    public ChannelDialog(@NonNull Context context) {
        super(context);
    }

    public ChannelDialog setDescription(String description) {
        return setDescription(description, Gravity.CENTER);
    }

    /**
     * Each call inflates a new TextView and passes it to setContent, returning that result so
     * calls can be chained.
     */
    public ChannelDialog setDescription(String description, int gravity) {
        TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.ch_dialog_description, null);
        tv.setText(description);
        tv.setGravity(gravity);
        return setContent(tv);
    }
}
