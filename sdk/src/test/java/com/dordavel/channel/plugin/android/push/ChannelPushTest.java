/*
 * Checks push handling end to end under Robolectric: a refreshed Firebase token is stored in
 * preferences and registered with the rule's server, and manager messages posted to two chats each
 * add their own notification. Replaying each notification's saved tap intent through
 * ChannelBroadcastReceiver must record that chat's id and start the host app's launcher activity
 * carrying it as the chatId extra. The last test feeds the receiver an unrelated action and a
 * push-click intent whose host intent has no chatId, and expects no stored chat id and no started
 * activity. Tests that need the socket check in through the rule first.
 */
package com.dordavel.channel.plugin.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dordavel.channel.plugin.android.ChannelTestRule;
import com.dordavel.channel.plugin.android.fcm.ChannelFirebaseInstanceIDService;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelPushTest {
    @Rule
    public ChannelTestRule rule = new ChannelTestRule();

    /**
     * Reads every notification posted so far from Robolectric's shadow NotificationManager; the
     * waits below poll this list until the expected count appears.
     */
    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) rule.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aRefreshedTokenReachesTheServerWhileCheckedIn() {
        rule.checkIn(null);

        // Creating and starting the instance-ID service is what triggers the token refresh here;
        // startCommand passes no flags and start id 1.
        Robolectric.buildService(ChannelFirebaseInstanceIDService.class).create().startCommand(0, 1);

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PrefSupervisor.getDeviceToken(rule.app()));
        // Delivery to the server is asynchronous, so this polls instead of asserting once.
        ChannelTestRule.waitFor(() -> rule.server().getDeviceTokens().contains(token));
    }

    @Test
    public void eachChatsNotificationTapStartsTheHostAppWithItsOwnChat() {
        // The tap is expected to start this component, so the shadow package manager is given it
        // together with a MAIN/LAUNCHER filter.
        ComponentName launcher = new ComponentName(rule.app(), "com.example.host.MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(rule.app().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(rule.app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        rule.checkIn(null);
        ChannelTestRule.waitFor(SocketManager::isReady);
        String first = ChannelTestRule.createChat();
        String second = ChannelTestRule.createChat();

        rule.server().postManagerMessage(first, "We can help");
        // The count must reach 1 and then 2, so the second chat's message adds a notification
        // instead of replacing the first.
        ChannelTestRule.waitFor(() -> notifications().size() == 1);
        rule.server().postManagerMessage(second, "Another answer");
        ChannelTestRule.waitFor(() -> notifications().size() == 2);

        for (Notification notification : notifications()) {
            // Notification order is not relied on; the content text tells which chat each
            // notification belongs to.
            String chatId = "We can help".equals(shadowOf(notification).getContentText().toString()) ? first : second;
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            new ChannelBroadcastReceiver().onReceive(rule.app(), tap);

            assertEquals(chatId, PrefSupervisor.getPushChatId(rule.app()));
            Intent started = shadowOf(rule.app()).getNextStartedActivity();
            assertEquals(launcher, started.getComponent());
            assertEquals(chatId, started.getStringExtra("chatId"));
        }
    }

    @Test
    public void theReceiverIgnoresOtherActionsAndPushesWithoutAChat() {
        // The first call has a valid host intent but the wrong action; the second has the
        // push-click action but a host intent without chatId; both must do nothing.
        Intent host = new Intent(Intent.ACTION_MAIN).putExtra("chatId", "c1");
        ChannelBroadcastReceiver receiver = new ChannelBroadcastReceiver();

        receiver.onReceive(rule.app(), new Intent("other.ACTION").putExtra("host_app_intent", host));
        receiver.onReceive(rule.app(), new Intent(ChannelBroadcastReceiver.ACTION_CHANNEL_PLUGIN_PUSH_CLICK)
                .putExtra("host_app_intent", new Intent(Intent.ACTION_MAIN)));

        assertNull(PrefSupervisor.getPushChatId(rule.app()));
        assertNull(shadowOf(rule.app()).getNextStartedActivity());
    }
}
