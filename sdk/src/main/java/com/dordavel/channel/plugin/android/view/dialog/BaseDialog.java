package com.dordavel.channel.plugin.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dordavel.channel.plugin.android.R;

/**
 * Dialog with one content area; T is the subclass, so chained setters keep its type.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    private final ViewGroup content;

    public BaseDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ch_dialog_base);
        content = findViewById(R.id.ch_dialogContent);
    }

    /**
     * Replaces whatever the content area held.
     */
    @SuppressWarnings("unchecked")
    public T setContent(View view) {
        content.removeAllViews();
        content.addView(view);
        return (T) this;
    }
}
