/*
 * Reports a settings option click with its type and an optional id and value.
 */
package com.dordavel.channel.plugin.android.activity.settings.view;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.settings.enumerate.OptionType;

public interface SettingsOptionInteractionListener {
  void onOptionClick(OptionType optionType, @Nullable String optionId, @Nullable Object value);
}
