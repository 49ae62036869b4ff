/*
 * A manager treated as a person, with type "manager", an online flag, and unread and alert counts.
 * Of those three, only the online flag is exposed.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Person;

public class Manager implements Person, ChannelModel {
    public static final String CLASSNAME = "manager";

    private String id;
    @Nullable private String name;
    @Nullable private String avatarUrl;
    private Boolean online;
    private Long unread;
    private Long alert;

    @Override public String getId() {
        return id;
    }

    @NonNull
    @Override public String getName() {
        // A missing name reads as an empty string, which keeps the non-null contract.
        return name != null ? name : "";
    }

    @Nullable
    @Override public String getAvatarUrl() {
        return avatarUrl;
    }

    public Boolean getOnline() {
        // A missing flag counts as offline. The result is boxed back into a Boolean, so it is
        // never null.
        return online != null && online;
    }

    @Override public String getPersonType() {
        return CLASSNAME;
    }

    @Override public String getPersonId() {
        // Returns the same value as getId, since the person id is the manager id.
        return id;
    }

    @Override
    public boolean isOwnedBy(@Nullable String personType, @Nullable String personId) {
        // Ownership needs the manager type and a non-null id equal to this one.
        return CLASSNAME.equals(personType) && personId != null && personId.equals(id);
    }
}
