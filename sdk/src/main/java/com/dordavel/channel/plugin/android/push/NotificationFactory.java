/*
 * Builds the notification for an incoming push and sets up what happens when it is tapped.
 * createPushMessage returns the builder from createBuilder, or null when the push has no message
 * text; the builder is returned rather than posted here. Tapping fires a broadcast aimed at
 * ChannelBroadcastReceiver. That broadcast carries a launch intent for the host app with the
 * push's chat id attached.
 */
package com.dordavel.channel.plugin.android.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.global.Const;

public class NotificationFactory {

    @Nullable
    static NotificationCompat.Builder createPushMessage(Context context, PushData pushData) {
        return createBuilder(context, pushData);
    }

    @Nullable
    private static NotificationCompat.Builder createBuilder(
            Context context,
            PushData pushData) {
        String message = pushData.getMessage();
        // TextUtils.isEmpty covers both null and "", so either kind of message yields no
        // notification.
        if (TextUtils.isEmpty(message)) {
            return null;
        }

        NotificationCompat.Builder builder = initBuilder(context);
        // Auto-cancel removes the notification once it is tapped. The big text style shows the
        // whole message when the notification is expanded. DEFAULT_ALL asks for the default sound,
        // vibration and lights.
        builder.setSmallIcon(R.drawable.ch_push_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ch_push_large_icon))
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(message)
                .setContentIntent(getContentIntent(context, pushData))
                .setAutoCancel(true)
                .setStyle(getBigTextStyle(message))
                .setDefaults(Notification.DEFAULT_ALL);

        // Category and lock-screen visibility need Lollipop or later, so these three settings are
        // applied only from that version on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_MESSAGE)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        return builder;
    }

    private static NotificationCompat.Builder initBuilder(Context context) {
        // A notification channel is needed from Oreo on, but the two-argument builder constructor
        // exists only in newer support libraries, so both conditions are checked. When either
        // check fails, or the NotificationManager is unavailable, the single-argument constructor
        // is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isOreoSupportLibrary()) {
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Creating a channel whose id already exists does not add a duplicate, so this can
                // run for every push.
                NotificationChannel channel = new NotificationChannel("ChannelIO",
                        "ChannelIO", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);

                return new NotificationCompat.Builder(context, channel.getId());
            }
        }

        return new NotificationCompat.Builder(context);
    }

    /**
     * Looks up the (Context, String) constructor by reflection. If it is missing, the support
     * library cannot take a channel id.
     */
    private static boolean isOreoSupportLibrary() {
        try {
            NotificationCompat.Builder.class.getConstructor(Context.class, String.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static PendingIntent getContentIntent(Context context, PushData pushData) {
        Intent intent = new Intent(ChannelBroadcastReceiver.ACTION_CHANNEL_PLUGIN_PUSH_CLICK);
        // The explicit component sends the broadcast only to ChannelBroadcastReceiver.
        intent.setComponent(new ComponentName(context,
                ChannelBroadcastReceiver.class));
        intent.putExtra(Const.EXTRA_HOST_APP_INTENT, getHostAppIntent(context, pushData));

        // The notification id as request code gives each chat its own PendingIntent.
        // FLAG_UPDATE_CURRENT lets a newer push of the same chat replace its extras.
        return PendingIntent.getBroadcast(context, pushData.getNotificationId(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent getHostAppIntent(Context context, PushData pushData) {
        Intent hostAppIntent = context
                .getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // When the package has no launch intent, an empty intent is used and no chat id is
        // attached, so the receiver drops the tap.
        if (hostAppIntent == null) {
            hostAppIntent = new Intent();
        } else {
            hostAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            hostAppIntent.putExtra(Const.EXTRA_CHAT_ID, pushData.getChatId());
        }

        // setFlags replaces any flags the launch intent already had. NEW_TASK is required to start
        // an activity from a receiver's context, and CLEAR_TASK clears the app's existing task
        // before the activity starts.
        hostAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return hostAppIntent;
    }

    private static NotificationCompat.BigTextStyle getBigTextStyle(String message) {
        return new NotificationCompat.BigTextStyle().bigText(message);
    }

}
