package com.dordavel.channel.plugin.android.model.entity;

/**
 * The type string tells kinds apart, e.g. "bot", "manager" or "user". Pair it with the id.
 */
public interface PersonEntity {
    String getPersonType();

    String getPersonId();
}
