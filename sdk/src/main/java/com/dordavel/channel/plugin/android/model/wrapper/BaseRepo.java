/*
 * Gives wrappers no-op update and set hooks and an isValid check that passes unless a subclass
 * overrides it.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

public abstract class BaseRepo {

    protected void update() {}

    protected void set() {}

    protected boolean isValid() { return true; }
}
