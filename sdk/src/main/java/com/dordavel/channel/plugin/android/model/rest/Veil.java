/*
 * An anonymous guest seen as a Person, so code can treat it like other people: its person type is
 * fixed and its person id is its own id.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Person;

import java.util.Map;

/**
 * An anonymous guest: someone who checked in without a user id.
 */
public class Veil implements Person {
    /**
     * The one person type every veil reports; getPersonType and isOwnedBy both use it.
     */
    public static final String CLASSNAME = "veil";

    private String id;
    @Nullable private String name;
    @Nullable private String avatarUrl;
    @Nullable private Map<String, Object> profile;

    @Override
    public String getId() {
        return id;
    }

    @NonNull
    @Override
    public String getName() {
        // A missing name reads as an empty string, keeping the NonNull promise.
        return name != null ? name : "";
    }

    @Nullable
    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Nullable
    public Object getProfileValue(String key) {
        // A missing profile map and a missing key both give null.
        return profile != null ? profile.get(key) : null;
    }

    @Override
    public String getPersonType() {
        return CLASSNAME;
    }

    @Override
    public String getPersonId() {
        return id;
    }

    @Override
    public boolean isOwnedBy(@Nullable String personType, @Nullable String personId) {
        // A null personId never matches, even when this veil's id is null.
        return CLASSNAME.equals(personType) && personId != null && personId.equals(id);
    }
}
