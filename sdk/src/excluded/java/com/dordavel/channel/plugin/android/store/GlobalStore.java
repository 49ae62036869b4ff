/*
 * Holds shared UI and session state in a Store reached through get(). It keeps boot and messenger
 * flags, the top activity, the active chat activity, and the jwt and veilId strings.
 */
package com.dordavel.channel.plugin.android.store;

import android.app.Activity;

import com.dordavel.channel.plugin.android.activity.chat.ChatActivity;
import com.dordavel.channel.plugin.android.store.base.Store;
import com.dordavel.channel.plugin.android.store.state.BooleanState;
import com.dordavel.channel.plugin.android.store.state.State;

public class GlobalStore extends Store {

  public static GlobalStore get() {
    return getInstance(GlobalStore.class);
  }

  public BooleanState bootState = new BooleanState(false);

  public BooleanState messengerState = new BooleanState(false);
  public State<Activity> topActivity = new State<>();
  public State<ChatActivity> activeChatActivity = new State<>();

  public State<String> jwt = new State<>();
  public State<String> veilId = new State<>();

  /**
   * Clears jwt, veilId, messengerState and activeChatActivity. bootState and topActivity keep
   * their values.
   */
  @Override
  protected void reset() {
    jwt.reset();
    veilId.reset();
    messengerState.reset();
    activeChatActivity.reset();
  }
}
