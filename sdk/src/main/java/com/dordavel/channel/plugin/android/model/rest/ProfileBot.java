/*
 * A profile bot entry built whole by its constructor, holding an id, key, type, name and a value
 * of any type, with no setters afterwards.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

public class ProfileBot {
    // Part.

    private String id;

    @Nullable private String key;
    @Nullable private String type;
    @Nullable private String name;
    /**
     * The value is typed as Object, so callers must check its runtime type before use.
     */
    @Nullable private Object value;

    // Stub.

    public ProfileBot(
            String id,
            @Nullable String key,
            @Nullable String type,
            @Nullable String name,
            @Nullable Object value
    ) {
        // Arguments are stored as given, with no checks, so nullable ones stay null.
        this.id = id;
        this.key = key;
        this.type = type;
        this.name = name;
        this.value = value;
    }

    // Accessor.

    public String getId() {
        return id;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public Object getValue() {
        return value;
    }
}
