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

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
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
        final boolean[] done = new boolean[1];
        ChannelPlugin.checkIn(checkIn, new OnCheckInListener() {
            @Override
            public void onSuccessed() {
                done[0] = true;
            }

            @Override
            public void onFailed(ChannelException e) {
                throw new AssertionError(e.getStatusCode() + " " + e.getMessage());
            }
        });
        waitFor(() -> done[0]);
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
