/*
 * Builds the check-in request with chained calls, each of which sets one field on the same object
 * and returns it. Every field may stay null. Meta entries accumulate in a map that the getter
 * returns as is.
 */
package com.dordavel.channel.plugin.android;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Who checks in: the host's user id (none for an anonymous guest) and the profile to send, e.g.
 * CheckIn.create().withUserId("42").withName("Kim").
 */
public class CheckIn {
    @Nullable private String userId;
    @Nullable private String name;
    @Nullable private String mobileNumber;
    @Nullable private String avatarUrl;
    /**
     * A new key is added and an existing key is replaced; null values are stored as entries.
     */
    private Map<String, Object> meta = new HashMap<>();

    public static CheckIn create() {
        return new CheckIn();
    }

    public CheckIn withUserId(@Nullable String userId) {
        this.userId = userId;
        return this;
    }

    public CheckIn withName(@Nullable String name) {
        this.name = name;
        return this;
    }

    public CheckIn withMobileNumber(@Nullable String mobileNumber) {
        this.mobileNumber = mobileNumber;
        return this;
    }

    public CheckIn withAvatarUrl(@Nullable String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    /**
     * Unlike the other setters, this one adds to what is there rather than overwriting the whole
     * field.
     */
    public CheckIn withMeta(String key, @Nullable Object value) {
        this.meta.put(key, value);
        return this;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getMobileNumber() {
        return mobileNumber;
    }

    @Nullable
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Map<String, Object> getMeta() {
        return meta;
    }
}
