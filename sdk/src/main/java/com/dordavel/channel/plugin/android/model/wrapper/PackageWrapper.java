/*
 * Answers upgrade questions from a package record, turning missing values into defaults so callers
 * need no null checks on the wrapper's fields.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

public class PackageWrapper {

    private PackageVersionWrapper packageVersion;
    private Boolean needToUpgrade;

    /**
     * A null flag counts as false, so a response without it never reports that an upgrade is
     * needed.
     */
    public boolean isNeedToUpgrade() {
        if(needToUpgrade != null) {
            return needToUpgrade;
        }
        return false;
    }

    /**
     * Both version getters return null when no package version was present.
     */
    public String getVersionString() {
        if(packageVersion != null) {
            return packageVersion.getVersion();
        }
        return null;
    }

    public String getMinCompatibleVersion() {
        if(packageVersion != null) {
            return packageVersion.getMinCompatibleVersion();
        }
        return null;
    }
}
