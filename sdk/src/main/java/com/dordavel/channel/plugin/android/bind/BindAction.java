/*
 * Names the two actions a Binder can be bound under.
 */
package com.dordavel.channel.plugin.android.bind;

public enum BindAction {
  CREATE_CHAT,
  FETCH_MESSAGES
}
