/*
 * Holds a list of managers and always hands callers a non-null list.
 */
package com.dordavel.channel.plugin.android.model.repo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.Manager;

import java.util.ArrayList;
import java.util.List;

public class ManagersRepo extends BaseRepo {
    // Part.

    @Nullable
    private List<Manager> managers;

    // Accessor.

    @NonNull
    public List<Manager> getManagers() {
        // When there is no list, each call builds a fresh empty ArrayList, so changes made to it
        // are not kept in this repo.
        return managers != null ?
                managers :
                new ArrayList<Manager>();
    }
}
