/*
 * Builds the intent helper that opens ChatActivity, first finishing any chat activity already
 * recorded in GlobalStore.
 */
package com.dordavel.channel.plugin.android.activity.chat.utils;

import android.app.Activity;
import android.content.Intent;

import com.dordavel.channel.plugin.android.activity.chat.ChatActivity;
import com.dordavel.channel.plugin.android.enumerate.Transition;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.util.IntentUtils;

public class ChatUtils {

  public static IntentUtils createChatActivityIntent(Activity ctx) {
    ChatActivity activeChatActivity = GlobalStore.get().activeChatActivity.get();
    if (activeChatActivity != null) {
      activeChatActivity.finish(Transition.NONE);
    }
    // Nothing is started here; the caller gets the IntentUtils back. FLAG_ACTIVITY_CLEAR_TOP makes
    // Android drop the activities above an existing ChatActivity in the task.
    return IntentUtils.setNextActivity(ctx, ChatActivity.class)
        .setFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }
}
