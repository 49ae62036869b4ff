/*
 * One type for anything with an id, a person identity and a profile.
 */
package com.dordavel.channel.plugin.android.model.entity;

public interface Person extends Entity, PersonEntity, ProfileEntity {}
