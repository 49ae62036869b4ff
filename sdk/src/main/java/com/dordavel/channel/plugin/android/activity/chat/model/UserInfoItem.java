package com.dordavel.channel.plugin.android.activity.chat.model;

import android.support.annotation.NonNull;

/**
 * Asks a guest without a mobile number for one; it sits in the chat at the time it was shown.
 */
public class UserInfoItem extends MessageItem {
    private final int countryCode;
    private final long createdAt;

    public UserInfoItem(int countryCode, long createdAt) {
        this.countryCode = countryCode;
        this.createdAt = createdAt;
    }

    /**
     * The calling code offered with the number, e.g. 82.
     */
    public int getCountryCode() {
        return countryCode;
    }

    @NonNull
    @Override
    public String getKey() {
        return "userInfo";
    }

    @Override
    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public int getType() {
        return TYPE_USER_INFO;
    }
}
