/*
 * A bot treated as a person: its person type is always "bot", and its id doubles as the person id.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Person;

public class Bot implements Person, ChannelModel {
    public static final String CLASSNAME = "bot";

    private String id;
    @Nullable private String name;
    @Nullable private String avatarUrl;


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

    @Override public String getPersonType() {
        return CLASSNAME;
    }

    @Override public String getPersonId() {
        return id;
    }

    @Override public boolean isOwnedBy(@Nullable String personType, @Nullable String personId) {
        // Ownership needs type "bot" and a non-null id equal to this one. For example, ("bot",
        // "7") matches id "7", while ("manager", "7") and ("bot", null) do not.
        return CLASSNAME.equals(personType) && personId != null && personId.equals(id);
    }
}
