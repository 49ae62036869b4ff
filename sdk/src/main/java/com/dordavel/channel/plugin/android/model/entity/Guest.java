/*
 * Extends Person with guest profile data and attributes. getProfile and getProfileValue may return
 * null, so callers must handle a missing profile or key.
 */
package com.dordavel.channel.plugin.android.model.entity;

import android.support.annotation.Nullable;

import java.util.Map;

public interface Guest extends Person {

    @Nullable
    Map<String, Object> getProfile();

    @Nullable
    Object getProfileValue(String key);

    int getAlert();

    String getMobileNumber();

    String getSegment();

    String getCountry();

    String getCity();

    String getLocale();

    boolean isNamed();

    long getCreatedAt();

    long getUpdatedAt();
}
