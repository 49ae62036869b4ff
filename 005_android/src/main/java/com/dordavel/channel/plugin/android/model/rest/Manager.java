package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Person;

/**
 * The person type is always "manager", and the person id equals the entity id.
 */
public class Manager implements Person {
    public static final String CLASSNAME = "manager";

    private String id;
    @Nullable private String name;
    @Nullable private String avatarUrl;

    @Override public String getId() {
        return id;
    }

    @NonNull
    @Override public String getName() {
        // A null name is replaced by an empty string to satisfy @NonNull.
        return name != null ? name : "";
    }

    @Nullable
    @Override public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override public String getPersonType() {
        return CLASSNAME;
    }

    @Override public String getPersonId() {
        return id;
    }

}
