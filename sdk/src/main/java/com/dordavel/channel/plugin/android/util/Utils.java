/*
 * Static helper that checks the app's own manifest for a requested permission.
 */
package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * True when the app's manifest asks for the permission.
     */
    public static boolean hasPermissionInManifest(Context context, String permission) {
        try {
            // Without GET_PERMISSIONS the requestedPermissions array is not filled in.
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // An app that requests no permissions has a null array, and the result is false.
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    // Exact, case-sensitive match on the full permission name.
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the error is logged and the permission counts as not
            // declared.
            L.e(e.getMessage());
        }
        return false;
    }
}
