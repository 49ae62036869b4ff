/*
 * Callback that receives changed text plus an optional related object and may return null.
 */
package com.dordavel.channel.plugin.android.view.textview;

import android.support.annotation.Nullable;

public interface OnTextContentChangeListener {

  @Nullable String onTextContentChange(String text, @Nullable Object object);
}
