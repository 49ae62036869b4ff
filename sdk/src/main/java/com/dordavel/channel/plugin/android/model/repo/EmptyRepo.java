package com.dordavel.channel.plugin.android.model.repo;

/**
 * Holds no fields and does not extend BaseRepo, so it has no set or update hooks.
 */
public class EmptyRepo {
    // Do nothing.
}
