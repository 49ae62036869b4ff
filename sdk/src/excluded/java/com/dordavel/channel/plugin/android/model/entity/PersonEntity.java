/*
 * Identifies a person by type and id, and checks ownership against nullable user and veil ids.
 */
package com.dordavel.channel.plugin.android.model.entity;

import android.support.annotation.Nullable;

public interface PersonEntity {
    String getPersonType();
    String getPersonId();
    boolean isOwnedBy(@Nullable String userId, @Nullable String veilId);
}
