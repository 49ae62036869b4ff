/*
 * Wraps an inflated save-button layout in a FrameLayout and passes click listeners to the inner
 * button, so callers attach behavior without touching the layout. Every constructor runs init,
 * which must finish before setClickListener is used.
 */
package com.dordavel.channel.plugin.android.view.layout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.util.Initializer;

public class PushBotSaveButton extends FrameLayout {

  private LinearLayout layoutPushBotSaveButton;

  private View root;

  @Initializer
  public PushBotSaveButton(Context context) {
    super(context);
    init(context);
  }

  public PushBotSaveButton(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PushBotSaveButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    // Inflating with this as the parent attaches the layout directly and returns the parent, so
    // root is this frame itself.
    this.root = LayoutInflater.from(context).inflate(R.layout.ch_plugin_view_save_push_bot, this);
    this.layoutPushBotSaveButton = (LinearLayout) root.findViewById(R.id.ch_layout_save_push_bot_button);
  }

  public void setClickListener(OnClickListener listener) {
    // Only taps on the inner button layout reach this listener, not taps elsewhere in the frame.
    layoutPushBotSaveButton.setOnClickListener(listener);
  }
}
