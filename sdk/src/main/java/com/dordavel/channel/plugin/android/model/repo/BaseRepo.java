/*
 * Gives repos no-op set and update hooks and an always-true isValid for subclasses to override.
 */
package com.dordavel.channel.plugin.android.model.repo;

public abstract class BaseRepo {
    protected void set() {
    }

    public void update() {
    }

    protected boolean isValid() {
        return true;
    }
}
