/*
 * Holds a country's name, code and calling code, and uses the code as its Entity id.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Entity;

public class Country implements Entity {

    @Nullable
    private String name;
    @Nullable
    private String code;
    private int callingCode;

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    /**
     * The calling code is a primitive int, so an unset value comes back as "0" rather than null.
     */
    public String getCallingCode() {
        return String.valueOf(callingCode);
    }

    @Override
    public String getId() {
        return code;
    }
}
