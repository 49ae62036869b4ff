/*
 * A user treated as a person, read from loosely filled data. Getters replace missing values with
 * defaults where the contract needs them, such as an empty name, zero alerts, false for
 * unsubscribed, or an empty tag list. Map and list fields are handed out as new collections, so
 * callers' edits do not reach the stored ones.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Person;
import com.dordavel.channel.plugin.android.open.option.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User implements Person {
    // Part.

    public static final String CLASSNAME = "user";

    private String id;

    /**
     * veilId is only compared against memberId and is never exposed.
     */
    private String veilId;

    @Nullable private String memberId;
    @Nullable private String name;
    @Nullable private String avatarUrl;
    @Nullable private String language;
    @Nullable private String systemLanguage;
    @Nullable private Map<String, Object> profile;
    @Nullable private Integer alert;
    @Nullable private String popUpChatId;
    @Nullable private Boolean unsubscribed;
    @Nullable private List<String> tags;

    // Override:Entity.

    @Override public String getId() {
        return id;
    }

    // Accessor.

    @Nullable
    public String getMemberId() {
        // A member id equal to veilId is hidden. For example, memberId "abc" with veilId "abc"
        // gives null, while with veilId "xyz" it gives "abc".
        return memberId != null && !memberId.equals(veilId) ? memberId : null;
    }

    @NonNull
    @Override public String getName() {
        return name != null ? name : "";
    }

    @Nullable
    @Override public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getAlert() {
        return alert != null ? alert : 0;
    }

    @Nullable
    public Map<String, Object> getProfile() {
        // This is a shallow copy: the map is new, but its values are the same objects.
        return profile != null ? new HashMap<>(profile) : null;
    }

    @Nullable
    public Object getProfileValue(String key) {
        // Reads the stored map directly and skips the copy that getProfile makes; a missing map
        // gives null.
        return profile != null ? profile.get(key) : null;
    }

    // Override:Person.

    @Override public String getPersonType() {
        return CLASSNAME;
    }

    @Override public String getPersonId() {
        return id;
    }

    @Override public boolean isOwnedBy(@Nullable String personType, @Nullable String personId) {
        // Needs type "user" and a non-null id equal to this user's id.
        return CLASSNAME.equals(personType) && personId != null && personId.equals(id);
    }

    ///////////////////////
    // Accessor.
    ///////////////////////

    @Nullable
    public String getLanguage() {
        return language;
    }

    @NonNull
    public Language getSystemLanguage() {
        // Conversion of the raw string, which may be null, is left to Language.fromString.
        return Language.fromString(systemLanguage);
    }

    ///////////////////////
    // Property.
    ///////////////////////

    @Nullable
    public String getPopUpChatId() {
        return this.popUpChatId;
    }

    public boolean getUnsubscribed() {
        return unsubscribed != null ? unsubscribed : false;
    }

    ///////////////////////
    // Accessor.
    ///////////////////////

    @NonNull
    public List<String> getTags() {
        // Returns a new list on each call, empty when there are no tags, so edits by callers never
        // change the stored tags.
        return tags != null ? new ArrayList<>(tags) : new ArrayList<String>();
    }
}
