/*
 * Supplies what a popup item shows: its creation time, a profile, a title and a styled message
 * body.
 */
package com.dordavel.channel.plugin.android.model.etc;

import android.text.SpannableStringBuilder;

import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;

public interface PopupItem {
    long getCreatedAt();
    ProfileEntity getProfile();
    String getTitle();
    SpannableStringBuilder getFormattedSpanMessage();
}
