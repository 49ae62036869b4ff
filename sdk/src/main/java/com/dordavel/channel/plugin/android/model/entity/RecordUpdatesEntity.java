package com.dordavel.channel.plugin.android.model.entity;

/**
 * A record that keeps when it was created; the update time comes from UpdatableEntity.
 */
public interface RecordUpdatesEntity {
    Long getCreatedAt();
}
