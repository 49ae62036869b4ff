package com.dordavel.channel.plugin.android.model.entity;

import android.support.annotation.Nullable;

/**
 * The type string tells kinds apart, e.g. "bot", "manager" or "user". Pair it with the id.
 */
public interface PersonEntity {
    String getPersonType();

    String getPersonId();

    /**
     * Either argument may be null, so implementations must handle an absent type or id.
     */
    boolean isOwnedBy(@Nullable String personType, @Nullable String personId);
}
