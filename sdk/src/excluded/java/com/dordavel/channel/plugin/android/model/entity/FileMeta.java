/*
 * Declares the url and display name that any file-like object must supply.
 */
package com.dordavel.channel.plugin.android.model.entity;

public interface FileMeta {
    String getUrl();
    String getName();
}
