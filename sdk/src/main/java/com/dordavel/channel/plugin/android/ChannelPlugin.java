/*
 * Public entry point of the SDK, kept as one static instance that initialize creates; creating it
 * wires up the store, socket, push manager, activity lifecycle tracking and a process-wide crash
 * handler. A check-in first asks the server whether this SDK version is still supported, then
 * posts the user's data; both requests run on a new thread and report on the main thread. A
 * successful check-in fills the store, starts bug tracking, sends the push token, connects the
 * socket and posts CHECKED_IN, and checkOut undoes these steps. A shared counter lets only the
 * newest check-in finish, not one that was superseded or checked out.
 */
package com.dordavel.channel.plugin.android;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.splunk.mint.Mint;
import com.dordavel.channel.plugin.android.activity.chat.ChatManager;
import com.dordavel.channel.plugin.android.activity.userchat_list.UserChatListActivity;
import com.dordavel.channel.plugin.android.enumerate.Command;
import com.dordavel.channel.plugin.android.event.CommandBus;
import com.dordavel.channel.plugin.android.event.RxBus;
import com.dordavel.channel.plugin.android.global.CheckInPrefSupervisor;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.wrapper.PackageWrapper;
import com.dordavel.channel.plugin.android.model.wrapper.PluginWrapper;
import com.dordavel.channel.plugin.android.network.ChannelApi;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import com.dordavel.channel.plugin.android.network.ServiceFactory;
import com.dordavel.channel.plugin.android.push.ChannelPushManager;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.util.CompareUtils;
import com.dordavel.channel.plugin.android.util.IntentUtils;
import com.dordavel.channel.plugin.android.util.L;
import com.dordavel.channel.plugin.android.util.RequestUtils;
import com.dordavel.okhttp3.RequestBody;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class ChannelPlugin {

    /**
     * Mint session keys; initBugTracking uses the debug key when initialize was given debugMode
     * true.
     */
    private static final String MINT_DEBUG_KEY = "YOUR_MINT_DEBUG_KEY";
    private static final String MINT_PROD_KEY = "YOUR_MINT_PROD_KEY";

    /**
     * Set by the first valid initialize and never cleared in this class; isInitialized tests it.
     */
    private static ChannelPlugin channelPlugin;
    private static ChannelApi channelApi;
    private Application application;
    private String pluginId;
    /**
     * Generation number for check-ins. Each checkVersion and each checkOut raises it, and a reply
     * is acted on only while its captured value is still current. Example: check-in A takes 1 and
     * a second check-in B takes 2, so A's reply finds 1 != 2 and is dropped; a checkOut after that
     * raises it to 3 and drops B too.
     */
    private AtomicInteger checkInCounter = new AtomicInteger(0);
    /**
     * Default handler installed before this class; every crash the new handler does not absorb is
     * passed on to it.
     */
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
    private static boolean isDebugMode = false;


    public static void initialize(Application application, String pluginId) {
        initialize(application, pluginId, false);
    }

    /**
     * Repeated calls, or a null application or plugin id, only log and return, so the first valid
     * call fixes the settings because nothing here clears channelPlugin.
     */
    public static void initialize(Application application, String pluginId, boolean debugMode) {
        if(channelPlugin != null) {
            L.i("Channel plugin already initialized");
            return;
        }

        if (application == null) {
            L.e("Application cannot be null");
            return;
        }

        if (pluginId == null) {
            L.e("Plugin key cannot be null");
            return;
        }

        // Stored before construction and read later, when bug tracking starts after a check-in.
        isDebugMode = debugMode;

        channelPlugin = new ChannelPlugin(application, pluginId);
    }

    private ChannelPlugin(Application application, String pluginId) {
        this.application = application;
        this.pluginId = pluginId;
        // The store, socket and push managers are created before the lifecycle callbacks are
        // registered, and those callbacks call into SocketManager and ChannelStore on activity
        // events.
        ChannelStore.create(application, pluginId);
        SocketManager.create(application);
        ChannelPushManager.create(application);
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleManager());

        // Captured before being replaced, so that crashes still reach the previous handler.
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Crashes go to the previous handler; rejected socket executions trigger a reconnect
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // On other threads, only a RejectedExecutionException is kept from the previous
                // handler; it triggers a socket reconnect.
                if (Looper.getMainLooper().getThread() == thread) {
                    // Crashes on the main thread always go to the previous handler.
                    mUncaughtExceptionHandler.uncaughtException(thread, throwable);

                } else if (throwable instanceof RejectedExecutionException) {
                    SocketManager.reconnect();
                } else {
                    mUncaughtExceptionHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void checkIn() {
        checkIn(null, null);
    }

    public static void checkIn(OnCheckInListener onCheckInListener) {
        checkIn(null, onCheckInListener);
    }

    public static void checkIn(CheckIn checkIn) {
        checkIn(checkIn, null);
    }

    /**
     * A check-in starts only when the plugin is initialized and no check-in data is stored;
     * otherwise the listener, if given, gets NOT_INITIALIZED or ALREADY_CHECKED_IN. Two calls made
     * before the first reply both pass this test, and the counter lets only the later one finish.
     */
    public static void checkIn(CheckIn checkIn, OnCheckInListener onCheckInListener) {
        if (isInitialized()) {
            if (!isDataStored()) {
                channelPlugin.checkVersion(checkIn, onCheckInListener);

            } else {
                if (onCheckInListener != null) {
                    onCheckInListener.onFailed(new ChannelException(ChannelException.StatusCode.ALREADY_CHECKED_IN,
                            "Already checked in. Please check out and try again."));
                }
            }
        } else {
            if (onCheckInListener != null) {
                onCheckInListener.onFailed(new ChannelException(ChannelException.StatusCode.NOT_INITIALIZED,
                        "Please initialize first"));
            }
        }
    }

    private void checkVersion(final CheckIn checkIn, final OnCheckInListener listener) {
        // Captures this attempt's generation; the same value is passed to checkInProcess so both
        // stages are checked against it.
        final int counter = checkInCounter.incrementAndGet();

        // Sends the SDK's package name and its fixed version to learn whether that version is
        // still accepted.
        ChannelPlugin.getApi().getLastestPackage("com.dordavel.channel.plugin.android", "0.0.25")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RestSubscriber<PackageWrapper>() {
                    @Override
                    public void onError(Throwable e) {
                        // Replies from a superseded or checked-out attempt are ignored, errors
                        // included, so the listener hears nothing about them.
                        if(counter != checkInCounter.get()) return;

                        if (listener != null) {
                            // Every failure of the version query is reported as NETWORK_TIMEOUT,
                            // whatever its cause.
                            listener.onFailed(new ChannelException(ChannelException.StatusCode.NETWORK_TIMEOUT, e
                                    .getMessage()));
                        }
                    }

                    @Override
                    public void onNext(PackageWrapper packageWrapper) {
                        if(counter != checkInCounter.get()) return;

                        if (!packageWrapper.isNeedToUpgrade()) {
                            // A server version that differs from the built-in one but needs no
                            // upgrade is only logged, and the check-in goes on.
                            if (!CompareUtils.isSame(packageWrapper.getVersionString(), "0.0.25")) {
                                L.i("Newest version is: " + packageWrapper.getVersionString());
                            }

                            checkInProcess(checkIn, listener, counter);

                        } else {
                            // A required upgrade ends the attempt here with NOT_AVAILABLE_VERSION
                            // and the server's minimum version, and no check-in request is sent.
                            if (listener != null) {
                                listener.onFailed(new ChannelException(ChannelException.StatusCode.NOT_AVAILABLE_VERSION,
                                        "Need to upgrade, Minimum version is: " + packageWrapper.getMinCompatibleVersion()));
                            }
                        }
                    }
                });
    }

    /**
     * Second stage of a check-in, reached only after the version check passed; counter is the
     * generation taken in checkVersion.
     */
    private void checkInProcess(final CheckIn checkIn, final OnCheckInListener listener, final int counter) {
        Map<String, Object> form = new HashMap<>();
        // Without a CheckIn the form stays empty and the request still goes out, with no name,
        // number, avatar or meta.
        if (checkIn != null) {
            form.put("name", checkIn.getName());
            form.put("mobileNumber", checkIn.getMobileNumber());
            form.put("avatarUrl", checkIn.getAvatarUrl());
            form.put("meta", checkIn.getMeta());
        }

        RequestBody body = RequestUtils.form(form).create();
        Map<String, String> headers = new HashMap<>();
        // The user id and the stored veil id are sent as headers, and each is left out when null
        // rather than sent empty.
        if(checkIn != null && checkIn.getUserId() != null) {
            headers.put("X-User-Id", checkIn.getUserId());
        }
        if (PrefSupervisor.getVeilId(application) != null) {
            headers.put("X-Veil-Id", PrefSupervisor.getVeilId(application));
        }

        ChannelPlugin.getApi().checkIn(headers, pluginId, null, body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RestSubscriber<PluginWrapper>() {
                    @Override
                    public void onError(Throwable e) {
                        if(counter != checkInCounter.get()) return;

                        L.e(e.getMessage());
                        if (listener != null) {
                            // Any error that is not a RetrofitException keeps CHECK_IN_ERROR. For
                            // a RetrofitException its kind picks the code: HTTP stays
                            // CHECK_IN_ERROR, NETWORK becomes NETWORK_TIMEOUT and UNEXPECTED
                            // becomes UNKNOWN.
                            ChannelException.StatusCode statusCode = ChannelException.StatusCode.CHECK_IN_ERROR;

                            if(e instanceof RetrofitException) {
                                switch (((RetrofitException) e).getKind()) {
                                    case HTTP:
                                        statusCode = ChannelException.StatusCode.CHECK_IN_ERROR;
                                        break;
                                    case NETWORK:
                                        statusCode = ChannelException.StatusCode.NETWORK_TIMEOUT;
                                        break;
                                    case UNEXPECTED:
                                        statusCode = ChannelException.StatusCode.UNKNOWN;
                                        break;
                                }
                            }

                            listener.onFailed(new ChannelException(statusCode, e.getMessage()));
                        }
                    }

                    @Override
                    public void onNext(PluginWrapper pluginWrapper) {
                        // The same staleness test as in checkVersion, so a reply that arrives
                        // after checkOut or a newer checkIn changes no state.
                        if(counter != checkInCounter.get()) return;

                        // Starting bug tracking log
                        initBugTracking();

                        // Save user info
                        CheckInPrefSupervisor.set(application, checkIn);

                        // Store memory data
                        ChannelStore.checkIn(pluginWrapper);

                        // Send push token to channel plugin.
                        ChannelPushManager.sendTokenToChannelPlugin(application);

                        // Stream part
                        SocketManager.setChannelId(pluginWrapper.getChannel().getId());
                        // The channel id is set before connect is called, so it is already in
                        // place when the connection starts.
                        SocketManager.connect();

                        // Send checked in event
                        RxBus.post(new CommandBus(Command.CHECKED_IN, pluginWrapper.getPlugin()));

                        // Success is reported only after the store, push token, socket and
                        // CHECKED_IN event have all been handled.
                        if (listener != null) {
                            listener.onSuccessed();
                        }
                    }
                });
    }

    /**
     * Only logs when not initialized; otherwise it clears state even if no check-in is stored.
     */
    public static void checkOut() {
        if (isInitialized()) {
            channelPlugin.checkOutProcess();
        }
    }

    private void checkOutProcess() {
        // Raised first so that any check-in still in flight is ignored when its reply comes and
        // cannot refill the store after it is cleared.
        checkInCounter.incrementAndGet();

        // The push token is removed, then the saved user info and the store are cleared,
        // CHECKED_OUT is posted, and the socket's channel id is reset before disconnecting.
        ChannelPushManager.deleteToken(application);

        CheckInPrefSupervisor.clear(application);

        ChannelStore.clear();

        RxBus.post(new CommandBus(Command.CHECKED_OUT));

        SocketManager.setChannelId(null);
        SocketManager.disconnect();

        // releaseBugTracking ends the Mint session that initBugTracking began at check-in.
        ChatManager.release();
        releaseBugTracking();
    }

    /**
     * Opens the chat list only when initialized, checked in and given a context; otherwise it
     * logs, starts nothing and returns false.
     */
    public static boolean launch(Context context) {
        if (isInitialized() && isDataStored() && context != null) {
            IntentUtils.setNextActivity(context, UserChatListActivity.class)
                    .startActivity();
            return true;

        } else {
            L.e("Please check in first");
            return false;
        }
    }


    /**
     * Created on first call and reused for every later request.
     */
    public static ChannelApi getApi() {
        if (channelApi == null) {
            channelApi = ServiceFactory.create();
        }

        return channelApi;
    }

    /**
     * Does nothing while application is null; it turns off Mint's network monitoring before the
     * session starts, then tags the session with the SDK version.
     */
    private void initBugTracking() {
        if(application != null) {
            Mint.disableNetworkMonitoring();
            Mint.initAndStartSession(application, isDebugMode ? MINT_DEBUG_KEY : MINT_PROD_KEY);
            Mint.addExtraData("plugin_version", "0.0.25");
        }

    }

    private void releaseBugTracking() {
        if (application != null) {
            Mint.clearExtraData();
            Mint.closeSession(application);
            Mint.flush();
        }
    }

    /**
     * Logs an error every time it returns false, so using it as a plain query also writes to the
     * log.
     */
    public static boolean isInitialized() {
        if (channelPlugin == null) {
            L.e("Please initialize first");
            return false;
        } else {
            return true;
        }
    }

    public static boolean isDebugMode() {
        return isDebugMode;
    }

    public static boolean isDataStored() {
        return ChannelStore.isDataStored();
    }

    /**
     * Being checked in means check-in data is present in the store, so the two methods always
     * agree.
     */
    public static boolean isCheckedIn() {
        return isDataStored();
    }

    /**
     * Keeps the device's push token; while checked in it goes to the server at once, otherwise
     * with the next check-in.
     */
    public static void initPushToken(String token) {
        // Before initialize, the token is dropped rather than kept for later.
        if (isInitialized()) {
            PrefSupervisor.setDeviceToken(channelPlugin.application, token);
            if (isDataStored()) {
                ChannelPushManager.sendTokenToChannelPlugin(channelPlugin.application);
            }
        }
    }

    public static void addOnChannelPluginChangedListener(OnChannelPluginChangedListener onChannelPluginChangedListener) {
        ChannelStore.addOnChannelPluginChangedListener(onChannelPluginChangedListener);
    }

    public static void removeOnChannelPluginChangedListener(OnChannelPluginChangedListener onChannelPluginChangedListener) {
        ChannelStore.removeOnChannelPluginChangedListener(onChannelPluginChangedListener);
    }

}
