/*
 * Shared interface for profile edit fields: set, read and validate an untyped value, plus init,
 * focus and visibility.
 */
package com.dordavel.channel.plugin.android.activity.profile.view;

import android.content.Context;
import android.support.annotation.Nullable;

public interface BaseEditProfileView {
  void init(Context context);

  void setValue(@Nullable Object value);

  void focus();

  boolean isValidValue();

  @Nullable
  Object getValue();

  void setVisibility(int visibility);
}
