/*
 * Robolectric tests of the plugin's public lifecycle, run against the test rule's server:
 * initialize, check-in and its failure codes, check-out, launch, the unread badge, foreground
 * tracking and the default crash handler. Before each test a subscriber records every command
 * posted on the RxBus, and it is removed after the test so one test's commands never leak into the
 * next. Effects that happen on other threads, such as token registration and socket state, are
 * polled with waitFor; state stored in ChannelStore is asserted directly.
 */
package com.dordavel.channel.plugin.android;

import android.app.Activity;
import android.content.Intent;

import com.dordavel.channel.plugin.android.activity.userchat_list.UserChatListActivity;
import com.dordavel.channel.plugin.android.enumerate.Command;
import com.dordavel.channel.plugin.android.event.CommandBus;
import com.dordavel.channel.plugin.android.event.RxBus;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.rx.Subscription;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelPluginTest {
    @Rule
    public ChannelTestRule rule = new ChannelTestRule();

    /**
     * The list is copy-on-write, so count can iterate it while bus events are still adding to it.
     */
    private final List<Command> commands = new CopyOnWriteArrayList<>();
    private Subscription subscription;

    @Before
    public void listen() {
        subscription = RxBus.observable().ofType(CommandBus.class).subscribe(bus -> commands.add(bus.getCommand()));
    }

    @After
    public void stopListening() {
        subscription.unsubscribe();
    }

    @Test
    public void initializeWithoutApplicationOrIdLeavesThePluginUninitialized() {
        ChannelPlugin.initialize(null, ChannelTestRule.PLUGIN_ID);
        ChannelPlugin.initialize(rule.app(), null);

        // Neither partial initialize call takes effect: check-in reports NOT_INITIALIZED and
        // launch returns false.
        assertEquals(ChannelException.StatusCode.NOT_INITIALIZED, ChannelTestRule.checkInResult(null));
        assertFalse(ChannelPlugin.launch(rule.app()));

        ChannelPlugin.initialize(rule.app(), ChannelTestRule.PLUGIN_ID);
        // A null result from checkInResult means the check-in succeeded.
        assertNull(ChannelTestRule.checkInResult(null));
    }

    @Test
    public void checkInStoresTheGuestSendsThePushTokenAndConnectsTheSocket() {
        ChannelPlugin.initialize(rule.app(), ChannelTestRule.PLUGIN_ID);
        // The token is set before check-in, and the test later waits for the server to receive it.
        ChannelPlugin.initPushToken("token-check-in");

        assertNull(ChannelTestRule.checkInResult(CheckIn.create().withUserId("u-1").withName("Kim")));

        assertTrue(ChannelPlugin.isCheckedIn());
        assertEquals("user", ChannelStore.getPersonType());
        assertEquals("Kim", ChannelStore.getGuest().getName());
        assertNotNull(PrefSupervisor.getVeilId(rule.app()));
        assertTrue(commands.contains(Command.CHECKED_IN));
        // Token registration and the socket connection finish on other threads, so they are polled
        // instead of asserted at once.
        ChannelTestRule.waitFor(() -> rule.server().getDeviceTokens().contains("token-check-in"));
        ChannelTestRule.waitFor(SocketManager::isReady);
    }

    @Test
    public void checkInFailuresCarryTheirCodes() {
        ChannelPlugin.initialize(rule.app(), ChannelTestRule.PLUGIN_ID);

        // A minimum compatible version above the SDK's blocks check-in; setting it back to 0.0.1
        // lets the next checks reach the check-in request itself.
        rule.server().setMinCompatibleVersion("9.9.9");
        assertEquals(ChannelException.StatusCode.NOT_AVAILABLE_VERSION, ChannelTestRule.checkInResult(null));
        rule.server().setMinCompatibleVersion("0.0.1");

        // Each failure setting of the server is paired with the status code asserted right after
        // it, and none of them leaves the plugin checked in.
        rule.server().setFailCheckIn(500);
        assertEquals(ChannelException.StatusCode.CHECK_IN_ERROR, ChannelTestRule.checkInResult(null));
        rule.server().setFailCheckIn(-1);
        assertEquals(ChannelException.StatusCode.NETWORK_TIMEOUT, ChannelTestRule.checkInResult(null));
        rule.server().setFailCheckIn(-2);
        assertEquals(ChannelException.StatusCode.UNKNOWN, ChannelTestRule.checkInResult(null));
        assertFalse(ChannelPlugin.isCheckedIn());

        // With 0 the check-in succeeds, and a second check-in on top of it reports
        // ALREADY_CHECKED_IN.
        rule.server().setFailCheckIn(0);
        assertNull(ChannelTestRule.checkInResult(null));
        assertEquals(ChannelException.StatusCode.ALREADY_CHECKED_IN, ChannelTestRule.checkInResult(null));
    }

    @Test
    public void aCheckOutMakesTheCheckInInFlightStale() throws Exception {
        ChannelPlugin.initialize(rule.app(), ChannelTestRule.PLUGIN_ID);
        // The flag is a one-element array so the anonymous listener can write to it.
        final boolean[] called = new boolean[1];
        ChannelPlugin.checkIn(new OnCheckInListener() {
            @Override
            public void onSuccessed() {
                called[0] = true;
            }

            @Override
            public void onFailed(ChannelException e) {
                called[0] = true;
            }
        });
        // Check-out is called right after check-in starts, before any response can arrive.
        ChannelPlugin.checkOut();

        // Waits 1.5 seconds by polling the clock, then requires that neither callback ran.
        long end = System.currentTimeMillis() + 1500;
        ChannelTestRule.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(called[0]);
        assertFalse(ChannelPlugin.isCheckedIn());
    }

    @Test
    public void checkOutDeletesTheTokenClearsTheStoreAndDisconnects() {
        ChannelPlugin.initialize(rule.app(), ChannelTestRule.PLUGIN_ID);
        ChannelPlugin.initPushToken("token-check-out");
        rule.checkIn(null);
        // Both the token and the socket must be in place first, so the check-out has something to
        // remove and disconnect.
        ChannelTestRule.waitFor(() -> rule.server().getDeviceTokens().contains("token-check-out") && SocketManager.isReady());

        ChannelPlugin.checkOut();

        assertFalse(ChannelPlugin.isCheckedIn());
        assertTrue(commands.contains(Command.CHECKED_OUT));
        // Token deletion and the disconnect also happen on other threads, so both are polled.
        ChannelTestRule.waitFor(() -> !rule.server().getDeviceTokens().contains("token-check-out"));
        ChannelTestRule.waitFor(() -> !SocketManager.isReady());
    }

    @Test
    public void launchOpensTheChatListOnlyWhenCheckedInWithAContext() {
        ChannelPlugin.initialize(rule.app(), ChannelTestRule.PLUGIN_ID);
        assertFalse(ChannelPlugin.launch(rule.app()));

        rule.checkIn(null);
        // A null context gives false even after a successful check-in.
        assertFalse(ChannelPlugin.launch(null));
        assertTrue(ChannelPlugin.launch(rule.app()));

        // Robolectric records the started intent instead of showing the screen, so the test can
        // read its target class.
        Intent started = shadowOf(rule.app()).getNextStartedActivity();
        assertEquals(UserChatListActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theBadgeFollowsTheGuestsUnreadCount() {
        rule.checkIn(null);
        final List<Integer> counts = new CopyOnWriteArrayList<>();
        // The listener receives each unread count, in order.
        ChannelPlugin.addOnChannelPluginChangedListener(counts::add);
        ChannelTestRule.waitFor(SocketManager::isReady);
        String chatId = ChannelTestRule.createChat();

        rule.server().postManagerMessage(chatId, "Hello");
        rule.server().postManagerMessage(chatId, "Are you there?");
        // Two manager messages in one chat should raise the guest's unread count to 2.
        ChannelTestRule.waitFor(() -> counts.contains(2));

        ChannelPlugin.getApi().read(chatId).toBlocking().first();
        // Reading the chat should bring the last delivered count back to 0.
        ChannelTestRule.waitFor(() -> counts.get(counts.size() - 1) == 0);
        assertEquals(0, ChannelStore.getUnreadCount());
    }

    @Test
    public void theAppIsForegroundWhileAnyActivityIsStarted() {
        rule.checkIn(null);
        ChannelTestRule.waitFor(SocketManager::isReady);
        // Two activities are started; stopping only one must keep the app in the foreground and
        // the socket connected.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        assertEquals(1, count(Command.APP_STARTED));
        assertEquals(0, count(Command.APP_STOPPED));
        assertTrue(SocketManager.isReady());

        // Stopping the last started activity sends APP_STOPPED and the socket disconnects;
        // starting one again sends a second APP_STARTED and reconnects.
        second.stop();
        assertEquals(1, count(Command.APP_STOPPED));
        ChannelTestRule.waitFor(() -> !SocketManager.isReady());

        first.start();
        assertEquals(2, count(Command.APP_STARTED));
        ChannelTestRule.waitFor(SocketManager::isReady);
    }

    /**
     * Counts how many times the command appears among the recorded commands.
     */
    private int count(Command command) {
        int count = 0;
        for (Command c : commands) {
            count += c == command ? 1 : 0;
        }
        return count;
    }

    @Test
    public void crashesReachThePreviousHandlerAndRejectedSocketWorkReconnects() throws Exception {
        final Throwable[] forwarded = new Throwable[1];
        // This handler is installed before check-in, so the handler read afterwards should pass
        // crashes on to it as the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> forwarded[0] = throwable);
        rule.checkIn(null);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ChannelTestRule.waitFor(SocketManager::isReady);
        // The socket is disconnected first so the reconnect queue starts empty and one queued
        // entry can be seen.
        SocketManager.disconnect();
        ChannelTestRule.waitFor(() -> !SocketManager.isReady());
        // The private queue is read by reflection through the rule's helper.
        BlockingQueue<?> reconnectQueue = (BlockingQueue<?>) ChannelTestRule.socketManagerField("reconnectQueue");

        Thread worker = new Thread(() -> { });
        IllegalStateException background = new IllegalStateException();
        // A non-main-thread crash that is not a RejectedExecutionException is forwarded and queues
        // nothing.
        handler.uncaughtException(worker, background);
        assertTrue(reconnectQueue.isEmpty());
        assertSame(background, forwarded[0]);
        // A RejectedExecutionException queues one reconnect and is not forwarded, so the earlier
        // exception stays recorded.
        handler.uncaughtException(worker, new RejectedExecutionException());
        assertEquals(1, reconnectQueue.size());
        assertSame(background, forwarded[0]);

        RuntimeException crash = new RuntimeException("main");
        // A crash on the main looper's thread is forwarded to the previous handler.
        handler.uncaughtException(android.os.Looper.getMainLooper().getThread(), crash);
        assertSame(crash, forwarded[0]);
    }
}
