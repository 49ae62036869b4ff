/*
 * Exposes a last-update time as a boxed Long, which can be null.
 */
package com.dordavel.channel.plugin.android.model.entity;

public interface UpdatableEntity {
    Long getUpdatedAt();
}
