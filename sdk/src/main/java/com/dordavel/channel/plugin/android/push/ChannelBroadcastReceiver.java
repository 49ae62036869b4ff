/*
 * Handles the broadcast sent when a push notification built by NotificationFactory is tapped. It
 * takes out the host app launch intent carried as an extra, saves that intent's chat id in
 * preferences and then starts the intent.
 */
package com.dordavel.channel.plugin.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;

public class ChannelBroadcastReceiver extends BroadcastReceiver {

    static final String ACTION_CHANNEL_PLUGIN_PUSH_CLICK =
            "com.dordavel.channel.plugin.android.push.CHANNEL_PUSH_CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and null actions are ignored, and any action other than the push click does
        // nothing.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (ACTION_CHANNEL_PLUGIN_PUSH_CLICK.equals(intent.getAction())) {
            handlePushClick(context, intent);
        }
    }

    private void handlePushClick(Context context, Intent intent) {
        Intent hostAppIntent = intent.getParcelableExtra(Const.EXTRA_HOST_APP_INTENT);
        if (hostAppIntent == null) {
            return;
        }

        String chatId = hostAppIntent.getStringExtra(Const.EXTRA_CHAT_ID);
        // A launch intent without a chat id is dropped and no activity starts. That includes the
        // empty intent NotificationFactory uses when the app has no launcher. Otherwise the chat
        // id is saved before the activity is started.
        if (!TextUtils.isEmpty(chatId)) {
            PrefSupervisor.setPushChatId(context, chatId);

            context.startActivity(hostAppIntent);
        }
    }

}
