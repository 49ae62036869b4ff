/*
 * Marks a model that exposes a string id.
 */
package com.dordavel.channel.plugin.android.model.entity;

public interface Entity {
    String getId();
}
