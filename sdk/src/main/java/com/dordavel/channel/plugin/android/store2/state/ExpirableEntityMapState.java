/*
 * Keeps entities by id, each with its own expiry. upsert stores or replaces an entity, posts, and
 * starts a timer of TTL seconds on the computation scheduler that calls remove on the main thread.
 * remove drops the entity, cancels its timer and posts. locker guards the map and the timer table
 * together, so a timer and a caller cannot interleave their changes.
 */
package com.dordavel.channel.plugin.android.store2.state;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Entity;
import com.dordavel.rx.Observable;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ExpirableEntityMapState<E extends Entity> extends BaseState<Map<String, E>> {
    private final Object locker = new Object();
    /**
     * Lifetime of each entity in seconds, counted from its latest upsert.
     */
    private final long TTL;
    /**
     * One pending expiry timer per entity id, kept so that it can be cancelled on replace or
     * remove.
     */
    private Map<String, Subscription> subscriptions;
    private Map<String, E> map;

    public ExpirableEntityMapState(long TTL) {
        this.map = new HashMap<>();
        this.subscriptions = new HashMap<>();
        this.TTL = TTL;
    }

    /**
     * Callers hold locker. An id with no timer is a no-op apart from the map removal.
     */
    private void removeSubscription(String id) {
        Subscription subscription;
        if ((subscription = subscriptions.get(id)) != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscriptions.remove(id);
    }

    public void upsert(E data) {
        if (data != null) {
            synchronized (this.locker) {
                E oldbie = this.map.get(data.getId());
                // An id that is already present takes the new entity and its expiry timer restarts.
                if (oldbie != null) {
                    removeSubscription(data.getId());
                }
                this.map.put(data.getId(), data);
                // Observers are notified before the new timer is registered, all still inside the
                // lock.
                post();

                // expire the entity after TTL seconds
                subscriptions.put(
                    data.getId(),
                    Observable.timer(TTL, TimeUnit.SECONDS, Schedulers.computation())
                        .onBackpressureBuffer()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aVoid -> remove(data))
                );
            }
        }
    }

    /**
     * Used both by callers and by the expiry timer. Cancelling the timer here means an entity
     * removed by hand leaves no pending timer behind. With TTL 30, upserts at t=0 and t=20 make
     * the entity expire at t=50, because the second upsert cancels the first timer.
     */
    public void remove(E data) {
        if (data != null) {
            synchronized (this.locker) {
                this.map.remove(data.getId());

                removeSubscription(data.getId());

                post();
            }
        }
    }

    @Override
    @Nullable
    public Map<String, E> get() {
        // Returns the live map itself, so the lock only covers reading the reference, not later
        // iteration by the caller.
        synchronized (this.locker) {
            return this.map;
        }
    }

    @Override
    public void reset() {
        // Unlike remove, this clears entries without post and without touching the timer table.
        synchronized (this.locker) {
            this.map.clear();
        }
    }
}
