/*
 * Exposes the type of a lounge media item, which may be null.
 */
package com.dordavel.channel.plugin.android.model.entity;

import android.support.annotation.Nullable;

public interface LoungeMedia {
    @Nullable String getType();
}
