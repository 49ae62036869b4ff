/*
 * Read-only view of a file: its id, URL and name.
 */
package com.dordavel.channel.plugin.android.model.entity;

public interface FileMeta {
    String getId();

    String getUrl();

    String getName();
}
