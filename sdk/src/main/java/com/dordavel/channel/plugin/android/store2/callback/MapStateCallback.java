package com.dordavel.channel.plugin.android.store2.callback;

/**
 * Tells a MapState which key a value is stored under.
 */
public interface MapStateCallback<K, V> {
    K getKey(V value);
}
