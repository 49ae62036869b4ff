/*
 * Accepts a replacement for an existing key through add or upsert only when CompareUtils ranks the
 * stored updatedAt strictly below the incoming one, so equal timestamps are rejected. set still
 * overwrites unconditionally.
 */
package com.dordavel.channel.plugin.android.store2.state;

import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity;
import com.dordavel.channel.plugin.android.store2.callback.MapStateCallback;
import com.dordavel.channel.plugin.android.util.CompareUtils;

public class UpdatableMapState<K, E extends UpdatableEntity> extends MapState<K, E> {
    public UpdatableMapState(MapStateCallback<K, E> callback) {
        super(callback);
    }

    @Override
    protected boolean canUpdate(E oldbie, E newbie) {
        int diff = CompareUtils.compare(oldbie.getUpdatedAt(), newbie.getUpdatedAt());
        return diff < 0;
    }
}
