/*
 * Supplies a display name that is never null and an avatar URL that may be.
 */
package com.dordavel.channel.plugin.android.model.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface ProfileEntity {
    @NonNull String getName();
    @Nullable String getAvatarUrl();
}
