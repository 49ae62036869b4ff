/*
 * Package version record that exposes only the version and the minimum compatible version; the id,
 * package id, creation time and url have no getters.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

public class PackageVersionWrapper {
    private Integer id;
    private String packageId;
    private String version;
    private String minCompatibleVersion;
    private Long createdAt;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getMinCompatibleVersion() {
        return minCompatibleVersion;
    }

}
