/*
 * Wraps a list of managers and returns it as stored, with no null check; update does nothing.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

import com.dordavel.channel.plugin.android.model.rest.Manager;

import java.util.List;

public class ManagersWrapper extends BaseRepo {

    private List<Manager> managers;

    public List<Manager> getManagers() {
        return managers;
    }

    @Override
    public void update() {
    }
}
