/*
 * Describes one package version; of its fields, only the version string is exposed.
 */
package com.dordavel.channel.plugin.android.model.repo;

public class PackageVersionRepo {
    // Part.

    private Integer id;
    private String packageId;
    private String version;
    private String minCompatibleVersion;
    private Long createdAt;
    private String url;

    // Accessor.

    public String getVersion() {
        return version;
    }
}
