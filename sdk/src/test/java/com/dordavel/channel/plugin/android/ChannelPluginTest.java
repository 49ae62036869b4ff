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

import java.lang.reflect.Field;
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

    /**
     * Calls checkIn and waits for its answer: null on success, else the failure's code.
     */
    private ChannelException.StatusCode checkIn(CheckIn checkIn) {
        final Object[] result = new Object[1];
        ChannelPlugin.checkIn(checkIn, new OnCheckInListener() {
            @Override
            public void onSuccessed() {
                result[0] = "ok";
            }

            @Override
            public void onFailed(ChannelException e) {
                result[0] = e.getStatusCode();
            }
        });
        ChannelTestRule.waitFor(() -> result[0] != null);
        return result[0] instanceof ChannelException.StatusCode ? (ChannelException.StatusCode) result[0] : null;
    }

    @Test
    public void initializeWithoutApplicationOrIdLeavesThePluginUninitialized() {
        ChannelPlugin.initialize(null, ChannelTestRule.PLUGIN_ID);
        ChannelPlugin.initialize(rule.app(), null);

        assertEquals(ChannelException.StatusCode.NOT_INITIALIZED, checkIn(null));
        assertFalse(ChannelPlugin.launch(rule.app()));

        ChannelPlugin.initialize(rule.app(), ChannelTestRule.PLUGIN_ID);
        assertNull(checkIn(null));
    }

    @Test
    public void checkInStoresTheGuestSendsThePushTokenAndConnectsTheSocket() {
        ChannelPlugin.initialize(rule.app(), ChannelTestRule.PLUGIN_ID);
        ChannelPlugin.initPushToken("token-check-in");

        assertNull(checkIn(CheckIn.create().withUserId("u-1").withName("Kim")));

        assertTrue(ChannelPlugin.isCheckedIn());
        assertEquals("user", ChannelStore.getPersonType());
        assertEquals("Kim", ChannelStore.getGuest().getName());
        assertNotNull(PrefSupervisor.getVeilId(rule.app()));
        assertTrue(commands.contains(Command.CHECKED_IN));
        ChannelTestRule.waitFor(() -> rule.server().getDeviceTokens().contains("token-check-in"));
        ChannelTestRule.waitFor(SocketManager::isReady);
    }

    @Test
    public void checkInFailuresCarryTheirCodes() {
        ChannelPlugin.initialize(rule.app(), ChannelTestRule.PLUGIN_ID);

        rule.server().setMinCompatibleVersion("9.9.9");
        assertEquals(ChannelException.StatusCode.NOT_AVAILABLE_VERSION, checkIn(null));
        rule.server().setMinCompatibleVersion("0.0.1");

        rule.server().setFailCheckIn(500);
        assertEquals(ChannelException.StatusCode.CHECK_IN_ERROR, checkIn(null));
        rule.server().setFailCheckIn(-1);
        assertEquals(ChannelException.StatusCode.NETWORK_TIMEOUT, checkIn(null));
        rule.server().setFailCheckIn(-2);
        assertEquals(ChannelException.StatusCode.UNKNOWN, checkIn(null));
        assertFalse(ChannelPlugin.isCheckedIn());

        rule.server().setFailCheckIn(0);
        assertNull(checkIn(null));
        assertEquals(ChannelException.StatusCode.ALREADY_CHECKED_IN, checkIn(null));
    }

    @Test
    public void aCheckOutMakesTheCheckInInFlightStale() throws Exception {
        ChannelPlugin.initialize(rule.app(), ChannelTestRule.PLUGIN_ID);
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
        ChannelPlugin.checkOut();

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
        ChannelTestRule.waitFor(() -> rule.server().getDeviceTokens().contains("token-check-out") && SocketManager.isReady());

        ChannelPlugin.checkOut();

        assertFalse(ChannelPlugin.isCheckedIn());
        assertTrue(commands.contains(Command.CHECKED_OUT));
        ChannelTestRule.waitFor(() -> !rule.server().getDeviceTokens().contains("token-check-out"));
        ChannelTestRule.waitFor(() -> !SocketManager.isReady());
    }

    @Test
    public void launchOpensTheChatListOnlyWhenCheckedInWithAContext() {
        ChannelPlugin.initialize(rule.app(), ChannelTestRule.PLUGIN_ID);
        assertFalse(ChannelPlugin.launch(rule.app()));

        rule.checkIn(null);
        assertFalse(ChannelPlugin.launch(null));
        assertTrue(ChannelPlugin.launch(rule.app()));

        Intent started = shadowOf(rule.app()).getNextStartedActivity();
        assertEquals(UserChatListActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theBadgeFollowsTheGuestsUnreadCount() {
        rule.checkIn(null);
        final List<Integer> counts = new CopyOnWriteArrayList<>();
        ChannelPlugin.addOnChannelPluginChangedListener(counts::add);
        ChannelTestRule.waitFor(SocketManager::isReady);
        String chatId = ChannelPlugin.getApi().createUserChat(ChannelTestRule.PLUGIN_ID).toBlocking().first().getUserChat().getId();

        rule.server().postManagerMessage(chatId, "Hello");
        rule.server().postManagerMessage(chatId, "Are you there?");
        ChannelTestRule.waitFor(() -> counts.contains(2));

        ChannelPlugin.getApi().read(chatId).toBlocking().first();
        ChannelTestRule.waitFor(() -> counts.get(counts.size() - 1) == 0);
        assertEquals(0, ChannelStore.getUnreadCount());
    }

    @Test
    public void theAppIsForegroundWhileAnyActivityIsStarted() {
        rule.checkIn(null);
        ChannelTestRule.waitFor(SocketManager::isReady);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        assertEquals(1, count(Command.APP_STARTED));
        assertEquals(0, count(Command.APP_STOPPED));
        assertTrue(SocketManager.isReady());

        second.stop();
        assertEquals(1, count(Command.APP_STOPPED));
        ChannelTestRule.waitFor(() -> !SocketManager.isReady());

        first.start();
        assertEquals(2, count(Command.APP_STARTED));
        ChannelTestRule.waitFor(SocketManager::isReady);
    }

    private int count(Command command) {
        int count = 0;
        for (Command c : commands) {
            count += c == command ? 1 : 0;
        }
        return count;
    }

    @Test
    public void mainThreadCrashesReachThePreviousHandlerAndRejectedSocketWorkReconnects() throws Exception {
        final Throwable[] forwarded = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> forwarded[0] = throwable);
        rule.checkIn(null);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ChannelTestRule.waitFor(SocketManager::isReady);
        SocketManager.disconnect();
        ChannelTestRule.waitFor(() -> !SocketManager.isReady());
        Field manager = SocketManager.class.getDeclaredField("socketManager");
        Field queue = SocketManager.class.getDeclaredField("reconnectQueue");
        manager.setAccessible(true);
        queue.setAccessible(true);
        BlockingQueue<?> reconnectQueue = (BlockingQueue<?>) queue.get(manager.get(null));

        Thread worker = new Thread(() -> { });
        handler.uncaughtException(worker, new IllegalStateException());
        assertTrue(reconnectQueue.isEmpty());
        handler.uncaughtException(worker, new RejectedExecutionException());
        assertEquals(1, reconnectQueue.size());
        assertNull(forwarded[0]);

        RuntimeException crash = new RuntimeException("main");
        handler.uncaughtException(android.os.Looper.getMainLooper().getThread(), crash);
        assertSame(crash, forwarded[0]);
    }
}
