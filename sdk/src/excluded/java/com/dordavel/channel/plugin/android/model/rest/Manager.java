/*
 * Represents a manager as a Person with an id, name, avatar and online flag. getPersonType always
 * returns the fixed CLASSNAME, and getPersonId returns the same id as getId.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Person;

public class Manager implements Person {

    public static final String CLASSNAME = "Manager";

    private String id;
    private String name;
    private Boolean online;
    private Long unread;
    private Long alert;
    private String avatarUrl;

    @Override
    public String getId() {
        return id;
    }

    @Override
    @NonNull
    public String getName() {
        // Returns an empty string instead of null, so callers get a non-null name even when none
        // was set.
        return name != null ? name : "";
    }

    /**
     * A missing online flag reads as false rather than null.
     */
    public Boolean getOnline() {
        return online != null && online;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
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
        // Ownership needs both the fixed type "Manager" and a non-null personId equal to this id.
        // A null personId never matches, even when this manager's id is also null.
        return CLASSNAME.equals(personType) && personId != null && personId.equals(id);
    }
}
