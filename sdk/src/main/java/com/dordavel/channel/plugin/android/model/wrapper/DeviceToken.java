/*
 * Read-only record of a device token, with its owner's person type and id, its platform and its
 * creation time; with no setters or constructor arguments, every field stays null unless filled
 * reflectively.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

public class DeviceToken {
    private String id;
    private String personType;
    private String personId;
    private String platform;
    private String token;
    /**
     * Boxed Long, so a missing creation time is null rather than zero.
     */
    private Long createdAt;

    public String getId() {
        return id;
    }

    public String getPersonType() {
        return personType;
    }

    public String getPersonId() {
        return personId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getToken() {
        return token;
    }

    public Long getCreatedAt() {
        return createdAt;
    }
}
