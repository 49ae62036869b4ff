/*
 * Exercises SocketManager against the rule's server by subscribing to RxBus before check-in,
 * recording every event, and polling the recorded list for CommandBus commands, ChannelModelBus
 * upserts and removals, and PushBus descriptions. The tests cover join and leave replies,
 * server-driven model changes, how a push picks its description, unauthorized connects, reconnects
 * after a server drop, merging of queued reconnect requests, retry delays against a closed port,
 * error packets and a heartbeat driven by a TestScheduler. Several tests read private
 * SocketManager fields through ChannelTestRule.socketManagerField. The @After step unsubscribes
 * and resets RxJavaHooks so a replaced computation scheduler does not carry over into the next
 * test.
 */
package com.dordavel.channel.plugin.android.socket;

import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.ChannelStore;
import com.dordavel.channel.plugin.android.ChannelTestRule;
import com.dordavel.channel.plugin.android.enumerate.Command;
import com.dordavel.channel.plugin.android.event.ChannelModelBus;
import com.dordavel.channel.plugin.android.event.CommandBus;
import com.dordavel.channel.plugin.android.event.PushBus;
import com.dordavel.channel.plugin.android.event.RxBus;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.network.ServiceFactory;
import com.dordavel.io.socket.emitter.Emitter;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.plugins.RxJavaHooks;
import com.dordavel.rx.schedulers.TestScheduler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {
    @Rule
    public ChannelTestRule rule = new ChannelTestRule();

    /**
     * Copy-on-write because bus events arrive on other threads while the test thread iterates the
     * list inside waitFor loops.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Subscription subscription;
    private String chatId;

    @Before
    public void checkIn() {
        // The subscription is made before check-in so the connection events that check-in causes
        // are recorded too.
        subscription = RxBus.observable().subscribe(events::add);
        rule.checkIn(null);
        ChannelTestRule.waitFor(SocketManager::isReady);
        chatId = ChannelTestRule.createChat();
    }

    @After
    public void stopListening() {
        subscription.unsubscribe();
        RxJavaHooks.reset();
    }

    /**
     * A null data matches on the command alone; otherwise the CommandBus payload must equal data,
     * e.g. JOINED with the test's chat id.
     */
    private boolean hasCommand(Command command, Object data) {
        for (Object event : events) {
            if (event instanceof CommandBus && ((CommandBus) event).getCommand() == command
                    && (data == null || data.equals(((CommandBus) event).getObject()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * upsert true matches created or updated models, and false is what the UserChat removal below
     * is expected to post.
     */
    private boolean hasModel(Class<?> type, boolean upsert) {
        for (Object event : events) {
            if (event instanceof ChannelModelBus && type.isInstance(((ChannelModelBus) event).getModel())
                    && ((ChannelModelBus) event).isUpsert() == upsert) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the list on each call in arrival order, so index 0 in the push test is the first
     * onPush call that produced a push.
     */
    private List<String> pushes() {
        List<String> pushes = new CopyOnWriteArrayList<>();
        for (Object event : events) {
            if (event instanceof PushBus) {
                pushes.add(((PushBus) event).getDescription());
            }
        }
        return pushes;
    }

    @Test
    public void joinAndLeaveAnswerWithTheChatId() {
        SocketManager.joinChat(chatId);
        ChannelTestRule.waitFor(() -> hasCommand(Command.JOINED, chatId));

        SocketManager.leaveChat(chatId);
        ChannelTestRule.waitFor(() -> hasCommand(Command.LEAVED, chatId));
    }

    @Test
    public void serverChangesReachTheBuses() {
        SocketManager.joinChat(chatId);
        ChannelTestRule.waitFor(() -> hasCommand(Command.JOINED, chatId));

        rule.server().postManagerMessage(chatId, "Hello there");
        // A single manager message is expected to yield Message, UserChat and Session upserts plus
        // a push carrying the message text.
        ChannelTestRule.waitFor(() -> hasModel(Message.class, true) && hasModel(UserChat.class, true)
                && hasModel(Session.class, true) && pushes().contains("Hello there"));

        // toBlocking().first() waits for the REST removal to complete before polling for the
        // removal event.
        ChannelPlugin.getApi().removeUserChat(chatId).toBlocking().first();
        ChannelTestRule.waitFor(() -> hasModel(UserChat.class, false));
    }

    @Test
    public void aPushDescribesItsTextOrElseItsImageOrFile() throws Exception {
        Emitter.Listener onPush = (Emitter.Listener) ChannelTestRule.socketManagerField("onPush");
        // Every payload shares this refers block naming a manager and the test's chat; only the
        // type and the entity vary.
        String refers = ",\"refers\":{\"manager\":{\"id\":\"m1\",\"name\":\"Support\"},\"userChat\":{\"id\":\"" + chatId + "\"}}}";

        onPush.call(new JSONObject("{\"type\":\"Message\",\"entity\":{\"message\":\"text\",\"file\":{\"image\":true}}" + refers));
        onPush.call(new JSONObject("{\"type\":\"Message\",\"entity\":{\"file\":{\"image\":true}}" + refers));
        onPush.call(new JSONObject("{\"type\":\"Message\",\"entity\":{\"file\":{\"image\":false}}" + refers));
        onPush.call(new JSONObject("{\"type\":\"Message\",\"entity\":{}" + refers));
        onPush.call(new JSONObject("{\"type\":\"UserChat\",\"entity\":{\"message\":\"other type\"}" + refers));

        // Five calls give three pushes: text wins over an attached image, an image-only file gives
        // the image description, a non-image file gives the file description, and the empty entity
        // and the UserChat type post nothing.
        assertEquals(3, pushes().size());
        assertEquals("text", pushes().get(0));
        assertEquals(rule.app().getString(com.dordavel.channel.plugin.android.R.string.ch_notification_upload_image_description), pushes().get(1));
        assertEquals(rule.app().getString(com.dordavel.channel.plugin.android.R.string.ch_notification_upload_file_description), pushes().get(2));
    }

    @Test
    public void anUnauthorizedSocketIsForcedOffWithoutRetry() {
        // After a clean disconnect, the test expects a connect under a channel id other than the
        // checked-in one to be answered with UNAUTHORIZED.
        SocketManager.disconnect();
        ChannelTestRule.waitFor(() -> !SocketManager.isReady());
        SocketManager.setChannelId("another-channel");
        SocketManager.connect();
        ChannelTestRule.waitFor(() -> hasCommand(Command.UNAUTHORIZED, null));
        events.clear();

        // Waits 1.5 s of wall time; events were cleared first, so any SOCKET_CONNECTED in this
        // window would show a retry took place.
        long end = System.currentTimeMillis() + 1500;
        ChannelTestRule.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(hasCommand(Command.SOCKET_CONNECTED, null));
        assertFalse(SocketManager.isReady());
    }

    @Test
    public void anUnplannedDropReconnectsAndRestartsTheBackoff() throws Exception {
        events.clear();
        // A server-side drop must post SOCKET_DISCONNECTED with a false payload, then READY after
        // the automatic reconnect, and attemptCount must be back at 0.
        rule.server().disconnectClients();
        ChannelTestRule.waitFor(() -> hasCommand(Command.SOCKET_DISCONNECTED, false));
        ChannelTestRule.waitFor(() -> hasCommand(Command.READY, null));
        assertEquals(0, ((AtomicInteger) ChannelTestRule.socketManagerField("attemptCount")).get());
    }

    @Test
    public void reconnectRequestsCollapseIntoOneWhileNotReady() throws Exception {
        SocketManager.disconnect();
        ChannelTestRule.waitFor(() -> !SocketManager.isReady());
        BlockingQueue<?> queue = (BlockingQueue<?>) ChannelTestRule.socketManagerField("reconnectQueue");

        // Three requests while not ready must leave a single entry in reconnectQueue.
        SocketManager.reconnect();
        SocketManager.reconnect();
        SocketManager.reconnect();

        assertEquals(1, queue.size());
    }

    @Test
    public void failedConnectsRetryAfterGrowingDelays() throws Exception {
        // Binding port 0 and closing the socket yields a local port with nothing listening, so
        // every connect attempt fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The manager is recreated while the property points at the closed port; the finally block
        // restores the URL so later tests reach the real server.
        SocketManager.destroy();
        String server = System.getProperty(ServiceFactory.SERVER_URL_PROPERTY);
        System.setProperty(ServiceFactory.SERVER_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        try {
            SocketManager.create(rule.app());
        } finally {
            System.setProperty(ServiceFactory.SERVER_URL_PROPERTY, server);
        }
        // The recreated manager needs the channel id again before connect.
        SocketManager.setChannelId(ChannelStore.getChannel().getId());
        events.clear();
        SocketManager.connect();

        // 100 ms before the first retry, 3000 ms before the second.
        AtomicInteger attempts = (AtomicInteger) ChannelTestRule.socketManagerField("attemptCount");
        // When the second attempt is counted, two disconnects must have been posted; the later
        // assertion requires that no further failure follows within 2 s.
        ChannelTestRule.waitFor(() -> attempts.get() == 2);
        int failures = countDisconnects();
        assertEquals(2, failures);
        long end = System.currentTimeMillis() + 2000;
        ChannelTestRule.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(failures, countDisconnects());
        // Destroyed so retries against the closed port do not go on into other tests.
        SocketManager.destroy();
    }

    /**
     * Counts every SOCKET_DISCONNECTED, whatever its payload.
     */
    private int countDisconnects() {
        int count = 0;
        for (Object event : events) {
            count += event instanceof CommandBus && ((CommandBus) event).getCommand() == Command.SOCKET_DISCONNECTED ? 1 : 0;
        }
        return count;
    }

    @Test
    public void anErrorPacketOfAnyFormClearsReadyAndQueuesAReconnect() throws Exception {
        Emitter.Listener onError = (Emitter.Listener) ChannelTestRule.socketManagerField("onError");
        AtomicInteger attempts = (AtomicInteger) ChannelTestRule.socketManagerField("attemptCount");

        // A plain string rather than a JSON object is passed; ready must drop at once, and the
        // queued reconnect then raises attemptCount to 1.
        onError.call("not allowed");
        assertFalse(SocketManager.isReady());
        ChannelTestRule.waitFor(() -> attempts.get() == 1);
    }

    @Test
    public void aReadySocketSendsAHeartbeatEveryThirtySecondsUntilDestroyed() throws Exception {
        TestScheduler scheduler = new TestScheduler();
        // With a TestScheduler as computation scheduler, heartbeat intervals pass only through
        // advanceTimeBy; it is installed before the reconnect so the new connection's heartbeat
        // uses it.
        RxJavaHooks.setOnComputationScheduler(s -> scheduler);
        events.clear();
        rule.server().disconnectClients();
        // READY is posted once the heartbeat is running on the new connection.
        ChannelTestRule.waitFor(() -> hasCommand(Command.READY, null));
        // Baseline, since earlier connections may already have sent heartbeats.
        int before = rule.server().getHeartbeats();

        scheduler.advanceTimeBy(30, TimeUnit.SECONDS);
        // Each 30 s step must add at least one heartbeat.
        ChannelTestRule.waitFor(() -> rule.server().getHeartbeats() >= before + 1);
        scheduler.advanceTimeBy(30, TimeUnit.SECONDS);
        ChannelTestRule.waitFor(() -> rule.server().getHeartbeats() >= before + 2);
        assertTrue(SocketManager.isReady());

        // The subscription is read before destroy so the same object can be checked after it.
        Subscription heartbeat = (Subscription) ChannelTestRule.socketManagerField("heartbeat");
        SocketManager.destroy();
        assertTrue(heartbeat.isUnsubscribed());
    }
}
