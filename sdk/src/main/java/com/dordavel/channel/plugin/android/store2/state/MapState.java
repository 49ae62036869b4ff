/*
 * Keeps values in a ConcurrentHashMap keyed by what the callback derives from each value. set
 * replaces the whole content, add and upsert merge into it, and canUpdate decides whether an
 * existing entry may be overwritten. Each change calls post to notify observers, except reset and
 * a removeByKey that finds nothing. Subclasses tighten canUpdate.
 */
package com.dordavel.channel.plugin.android.store2.state;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.store2.callback.MapStateCallback;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MapState<K, V> extends BaseState<Map<K, V>> {
    private MapStateCallback<K, V> callback;
    private ConcurrentHashMap<K, V> map;

    public MapState(MapStateCallback<K, V> callback) {
        this.callback = callback;
        this.map = new ConcurrentHashMap<>();
    }

    /**
     * With current keys {a,b,c} and incoming keys {b,d}, a and c are removed, then b and d are
     * written. A set always overwrites, because addOperation skips canUpdate when isSetter is
     * true.
     */
    public void set(Collection<V> collection) {
        if (collection != null) {
            // collect old keys that are not in the new collection
            Set<K> oldKeySet = new HashSet<>(((AbstractMap<K, V>) this.map).keySet());
            for(V v : collection) {
                K key = this.callback.getKey(v);
                oldKeySet.remove(key);
            }

            // remove old values
            for (K oldKey : oldKeySet) {
                this.map.remove(oldKey);
            }

            // add new values
            addOperation(collection, true);

            // call setter
            post();
        }
    }

    public void add(Collection<V> collection) {
        if (collection != null) {
            addOperation(collection, false);
            post();
        }
    }

    /**
     * Gathers accepted values in a temporary map and writes them in one putAll. With duplicate
     * keys in one collection, the last value wins, and each one is checked against the stored
     * entry, not against earlier values in the same batch.
     */
    private void addOperation(Collection<V> collection, boolean isSetter) {
        Map<K, V> addMap = new HashMap<>();

        for(V value : collection) {
            K key = this.callback.getKey(value);
            V oldbie = get(key);
            if (oldbie != null) {
                if (!isSetter && !canUpdate(oldbie, value)) {
                    continue;
                }
            }
            addMap.put(key, value);
        }

        this.map.putAll(addMap);
    }

    /**
     * Returns false for null input or when canUpdate rejects the replacement. No post happens in
     * either case. Returns true after writing and posting.
     */
    public boolean upsert(V value) {
        if (value != null) {
            K key = this.callback.getKey(value);
            V oldbie = get(key);
            if (oldbie != null) {
                if (!canUpdate(oldbie, value)) {
                    return false;
                }
            }
            this.map.put(key, value);
            post();

            return true;
        }

        return false;
    }

    /**
     * Posts even when no entry had that key, and returns the removed value or null.
     */
    public V remove(V value) {
        if (value != null) {
            V removedValue = this.map.remove(this.callback.getKey(value));
            post();

            return removedValue;
        }

        return null;
    }

    /**
     * Posts only when an entry was actually removed.
     */
    public void removeByKey(K key) {
        if (key != null) {
            V value = this.map.remove(key);
            if (value != null) {
                post();
            }
        }
    }

    public void clear() {
        this.map.clear();
        post();
    }

    /**
     * WARNING: USE WISELY!
     * @return underlying map object
     */
    @NonNull
    @Override
    public Map<K, V> get() {
        return this.map;
    }

    @Nullable
    public V get(K key) {
        // ConcurrentHashMap rejects null keys, so a null key is answered with null here instead of
        // being passed on.
        if (key != null && this.map.containsKey(key)) {
            return this.map.get(key);
        }
        return null;
    }

    @Override
    public void reset() {
        // Empties the map without calling post.
        this.map.clear();
    }

    /**
     * Default lets every replacement through. UpdatableMapState overrides this with a timestamp
     * rule.
     */
    protected boolean canUpdate(V oldbie, V newbie) {
        return true;
    }
}
