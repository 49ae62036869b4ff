package com.dordavel.channel.plugin.android;

import android.app.Application;
import android.os.Looper;

import com.dordavel.channel.plugin.android.network.ServiceFactory;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.stub.ChannelServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in server on loopback (started once, pointed at by the
 * server setting) with the plugin's static state reset before and after.
 */
public class ChannelTestRule extends ExternalResource {
    public static final String PLUGIN_ID = "test-plugin";
    private static ChannelServer server;
    /**
     * What reached the default handler, Android's crash of the app; waitFor rethrows it.
     */
    private static volatile Throwable crash;

    @Override
    protected void before() throws Exception {
        if (server == null) {
            server = new ChannelServer(PLUGIN_ID);
            System.setProperty(ServiceFactory.SERVER_URL_PROPERTY, server.start(0));
        }
        reset();
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> crash = throwable);
    }

    @Override
    protected void after() {
        try {
            reset();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        server.setMinCompatibleVersion("0.0.1");
        server.setFailCheckIn(0);
    }

    private static void reset() throws Exception {
        SocketManager.destroy();
        setStatic(ChannelPlugin.class, "channelPlugin", null);
        setStatic(ChannelStore.class, "channelStore", null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public ChannelServer server() {
        return server;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Initializes and checks in, waiting for the answer; fails unless it succeeded.
     */
    public void checkIn(CheckIn checkIn) {
        ChannelPlugin.initialize(app(), PLUGIN_ID);
        assertNull(checkInResult(checkIn));
    }

    /**
     * Calls checkIn and waits for its answer: null on success, else the failure's code.
     */
    public static ChannelException.StatusCode checkInResult(CheckIn checkIn) {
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
        waitFor(() -> result[0] != null);
        return result[0] instanceof ChannelException.StatusCode ? (ChannelException.StatusCode) result[0] : null;
    }

    /**
     * A new chat of the checked-in guest, made on the server.
     */
    public static String createChat() {
        return ChannelPlugin.getApi().createUserChat(PLUGIN_ID).toBlocking().first().getUserChat().getId();
    }

    /**
     * A field of SocketManager's instance.
     */
    public static Object socketManagerField(String name) throws Exception {
        Field instance = SocketManager.class.getDeclaredField("socketManager");
        instance.setAccessible(true);
        Field field = SocketManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance.get(null));
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (crash != null) {
                    throw new AssertionError("crashed", crash);
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
