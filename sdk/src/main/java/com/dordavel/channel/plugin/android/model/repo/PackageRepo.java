/*
 * Reports whether an upgrade is needed and which version is offered, and copes with missing data
 * for both.
 */
package com.dordavel.channel.plugin.android.model.repo;

public class PackageRepo {
    // Part.

    private Boolean needToUpgrade;
    private PackageVersionRepo packageVersion;

    // Accessor.

    public boolean isNeedToUpgrade() {
        // A missing flag counts as no upgrade needed. Likewise, a missing package version makes
        // getVersionString return null.
        return needToUpgrade != null ?
                needToUpgrade :
                false;
    }

    public String getVersionString() {
        return packageVersion != null ?
                packageVersion.getVersion() :
                null;
    }
}
