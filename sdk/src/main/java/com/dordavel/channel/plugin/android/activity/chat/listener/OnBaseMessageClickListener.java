/*
 * Empty root type that every chat message click listener here extends.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

public interface OnBaseMessageClickListener {
}
