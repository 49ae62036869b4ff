/*
 * Deprecated chainable holder of profile data. Fixed fields go into a string map under the keys
 * name, email, mobileNumber and avatarUrl, and free-form values go into an object map. Instances
 * come only from create, which logs a warning naming the newer Profile model.
 */
package com.dordavel.channel.plugin.android;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.util.L;

import java.util.HashMap;

@Deprecated
public class Profile {
    private HashMap<String, String> primitiveProperties = new HashMap<>();
    private HashMap<String, Object> properties = new HashMap<>();

    @Deprecated
    public static Profile create() {
        L.w("Profile model is move to com.dordavel.channel.plugin.android.open.model.Profile");
        return new Profile();
    }

    private Profile() {}

    /**
     * Each setter stores a null value as an entry, and calling it again for the same key replaces
     * the earlier value.
     */
    public Profile setName(@Nullable String name) {
        this.primitiveProperties.put("name", name);
        return this;
    }

    public Profile setEmail(@Nullable String email) {
        this.primitiveProperties.put("email", email);
        return this;
    }

    public Profile setMobileNumber(@Nullable String mobileNumber) {
        this.primitiveProperties.put("mobileNumber", mobileNumber);
        return this;
    }

    public Profile setAvatarUrl(@Nullable String avatarUrl) {
        this.primitiveProperties.put("avatarUrl", avatarUrl);
        return this;
    }

    public Profile setProperty(String propertyKey, @Nullable Object propertyValue) {
        this.properties.put(propertyKey, propertyValue);
        return this;
    }

    /**
     * Returns the live map, so changes made by the caller alter this profile.
     */
    public HashMap<String, String> getPrimitiveProperties() {
        return this.primitiveProperties;
    }

    public HashMap<String, Object> getProperties() {
        return this.properties;
    }

}
