/*
 * Keeps one process-wide SDK instance and exposes check-in and check-out through static entry
 * points. Creating the instance sets up ChannelStore and SocketManager, registers the activity
 * lifecycle callbacks and installs a default crash handler. Check-in first asks the API whether
 * this SDK version may run, then posts the user's profile. On success it fills ChannelStore,
 * points the socket at the returned channel, connects, starts bug tracking and posts CHECKED_IN on
 * the RxBus, and check-out undoes those steps. Every static call except initialize and getApi does
 * nothing until initialize has stored the instance, and the doCheckIn flag allows only one
 * check-in at a time.
 */
package com.dordavel.channel.plugin.android;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.splunk.mint.Mint;
import com.dordavel.channel.plugin.android.activity.userchat_list.UserChatListActivity;
import com.dordavel.channel.plugin.android.enumerate.Command;
import com.dordavel.channel.plugin.android.event.CommandBus;
import com.dordavel.channel.plugin.android.event.RxBus;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.wrapper.PackageWrapper;
import com.dordavel.channel.plugin.android.model.wrapper.PluginWrapper;
import com.dordavel.channel.plugin.android.network.ChannelApi;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.ServiceFactory;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.util.CompareUtils;
import com.dordavel.channel.plugin.android.util.IntentUtils;
import com.dordavel.channel.plugin.android.util.L;
import com.dordavel.channel.plugin.android.util.RequestUtils;
import com.dordavel.retrofit2.okhttp3.RequestBody;
import com.dordavel.rx.Observable;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class ChannelPlugin {
    private static ChannelPlugin channelPlugin;
    private static ChannelApi channelApi;

    private static boolean isDebugMode = false;

    private Application application;
    private String pluginId;
    private boolean doCheckIn = false;

    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    public static void initialize(Application application, String pluginId) {
        initialize(application, pluginId, false);
    }

    /**
     * Logs and returns without effect when the SDK is already initialized, or when application or
     * pluginId is null. The debug flag is stored only on a first call that succeeds, so a later
     * call with a different flag changes nothing.
     */
    public static void initialize(Application application, String pluginId, boolean debugMode) {
        if (channelPlugin != null) {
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

        isDebugMode = debugMode;

        channelPlugin = new ChannelPlugin(application, pluginId);
    }

    private ChannelPlugin(Application application, String pluginId) {
        this.application = application;
        this.pluginId = pluginId;
        ChannelStore.create(application, pluginId);
        SocketManager.create(application);

        // From here on, the socket's connection follows whether any activity of the app is
        // started.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleManager());

        // The previous handler is kept so that crashes still reach it.
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Exceptions go to the previous handler, except that on other threads a
                // RejectedExecutionException triggers a socket reconnect instead.
                if (Looper.getMainLooper().getThread() == thread) {
                    mUncaughtExceptionHandler.uncaughtException(thread, ex);
                } else if (ex instanceof RejectedExecutionException) {
                    SocketManager.reconnect();
                } else {
                    mUncaughtExceptionHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * While a check-in is in flight, this returns at once and never calls the listener. doCheckIn
     * is cleared on each failure path and after a successful check-in. The checkOut call first
     * clears any earlier session's store, socket and bug tracking.
     */
    private void checkVersion(CheckIn checkin, OnCheckInListener listener) {
        if (!doCheckIn) {
            doCheckIn = true;

            checkOut();

            ChannelApi api = getApi();
            // 0.0.4 is the version this code compares against and also tags bug reports with; the
            // server's answer decides whether check-in goes on.
            Observable<PackageWrapper> observable = api.getLastestPackage("com.dordavel.channel.plugin.android", "0.0.4");
            // The request runs on a new thread and its callbacks arrive on the main thread, so the
            // listener and doCheckIn are used from there.
            observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RestSubscriber<PackageWrapper>() {
                        @Override
                        public void onError(Throwable error) {
                            // Every request error is reported as NETWORK_TIMEOUT with the error's
                            // message, whatever the cause.
                            doCheckIn = false;
                            if (listener != null)
                                listener.onFailed(new ChannelException(ChannelException.StatusCode.NETWORK_TIMEOUT, error.getMessage()));
                        }

                        @Override
                        public void onNext(PackageWrapper wrapper) {
                            // A newer version on the server is only logged. Only isNeedToUpgrade
                            // stops check-in, with NOT_AVAILABLE_VERSION and the minimum
                            // compatible version in the message.
                            if (!wrapper.isNeedToUpgrade()) {
                                L.i(wrapper.getVersionString() + " " + "0.0.4");
                                if (!CompareUtils.isSame(wrapper.getVersionString(), "0.0.4")) {
                                    L.i("Newest version is: " + wrapper.getVersionString());
                                }
                                checkInProcess(checkin, listener);
                            } else {
                                doCheckIn = false;
                                if (listener != null)
                                    listener.onFailed(new ChannelException(ChannelException.StatusCode.NOT_AVAILABLE_VERSION, "Need to upgrade, Minimum version is: " + wrapper.getMinCompatibleVersion()));
                            }
                        }
                    });
        }
    }

    private void checkInProcess(CheckIn checkIn, OnCheckInListener listener) {
        // Without a CheckIn the form stays empty, so the check-in carries no profile; with one,
        // each of the four fields is put in even when it is null.
        Map<String, Object> form = new HashMap<>();
        if (checkIn != null) {
            form.put("name", checkIn.getName());
            form.put("mobileNumber", checkIn.getMobileNumber());
            form.put("avatarUrl", checkIn.getAvatarUrl());
            form.put("meta", checkIn.getMeta());
        }
        RequestBody body = RequestUtils.form(form).create();

        // X-User-Id is sent only when the caller supplied a user id; X-Veil-Id is sent only when
        // one is stored in preferences.
        Map<String, String> header = new HashMap<>();
        if (checkIn != null && checkIn.getUserId() != null) {
            header.put("X-User-Id", checkIn.getUserId());
        }
        if (PrefSupervisor.getVeilId(application) != null) {
            header.put("X-Veil-Id", PrefSupervisor.getVeilId(application));
        }

        ChannelApi api = getApi();
        Observable<PluginWrapper> observable = api.checkIn(header, pluginId, "vendor.example", body);
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RestSubscriber<PluginWrapper>() {
                    @Override
                    public void onError(Throwable e) {
                        L.e(e.getMessage());
                        doCheckIn = false;
                        if (listener != null)
                            listener.onFailed(new ChannelException(ChannelException.StatusCode.NETWORK_TIMEOUT, e.getMessage()));
                    }

                    @Override
                    public void onNext(PluginWrapper pluginWrapper) {
                        // The order here is that bug tracking starts, the store is filled, the
                        // socket gets its channel id and connects, and then CHECKED_IN is posted.
                        // doCheckIn is cleared only after all of that, just before the listener
                        // hears of success.
                        initBugTracking();

                        ChannelStore.checkIn(pluginWrapper);
                        SocketManager.setChannelId(pluginWrapper.getChannel().getId());
                        // Connecting here covers activities that are already started, since the
                        // lifecycle callbacks connect only when the first activity starts.
                        SocketManager.connect();

                        RxBus.post(new CommandBus(Command.CHECKED_IN, pluginWrapper.getPlugin()));
                        doCheckIn = false;

                        if (listener != null)
                            listener.onSuccessed();
                    }
                });
    }

    /**
     * Clears the store before posting CHECKED_OUT, removes the channel id before disconnecting,
     * then ends bug tracking. It also runs when nobody has checked in, because each check-in calls
     * it first.
     */
    private void checkOutProcess() {
        ChannelStore.clear();
        RxBus.post(new CommandBus(Command.CHECKED_OUT));

        SocketManager.setChannelId(null);
        SocketManager.disconnect();

        releaseBugTracking();
    }

    /**
     * Logs an error as well as returning false, so each public call guarded by it leaves a log
     * line when made before initialize.
     */
    private static boolean isInitialized() {
        if (channelPlugin == null) {
            L.e("Please initialize first");
            return false;
        }
        return true;
    }

    public static void checkIn() {
        checkIn(null, null);
    }

    public static void checkIn(OnCheckInListener listener) {
        checkIn(null, listener);
    }

    public static void checkIn(CheckIn checkIn) {
        checkIn(checkIn, null);
    }

    /**
     * Before initialize, only a given listener learns of the failure, through NOT_INITIALIZED;
     * without one the call only logs.
     */
    public static void checkIn(CheckIn checkIn, OnCheckInListener listener) {
        if (isInitialized()) {
            channelPlugin.checkVersion(checkIn, listener);
        } else if (listener != null) {
            listener.onFailed(new ChannelException(ChannelException.StatusCode.NOT_INITIALIZED, "Please initialize first"));
        }
    }

    public static boolean isCheckedIn() {
        return ChannelStore.isCheckedIn();
    }

    /**
     * Before initialize this does nothing; after it, state is cleared even when no check-in has
     * happened.
     */
    public static void checkOut() {
        if (isInitialized())
            channelPlugin.checkOutProcess();
    }

    /**
     * Returns false with the same log message for each failing case: not initialized, not checked
     * in, or a null context.
     */
    public static boolean launch(Context context) {
        if (!isInitialized() || !ChannelStore.isCheckedIn() || context == null) {
            L.e("Please check in first");
            return false;
        }

        IntentUtils.setNextActivity(context, UserChatListActivity.class).startActivity();
        return true;
    }

    /**
     * Builds the API client on first use and reuses it after that; it needs no instance, so it
     * also works before initialize.
     */
    public static ChannelApi getApi() {
        if (channelApi == null)
            channelApi = ServiceFactory.create();
        return channelApi;
    }

    public static boolean isDebugMode() {
        return isDebugMode;
    }

    /**
     * Starts a bug-tracking session with network monitoring off and tags it with the plugin
     * version, on each successful check-in.
     */
    private void initBugTracking() {
        if (application != null) {
            Mint.disableNetworkMonitoring();
            Mint.initAndStartSession(application, "YOUR_MINT_API_KEY");
            Mint.addExtraData("plugin_version", "0.0.4");
        }
    }

    /**
     * Ends the session that check-in opened: it clears the extra data, closes the session and
     * flushes pending reports.
     */
    private void releaseBugTracking() {
        if (application != null) {
            Mint.clearExtraData();
            Mint.closeSession(application);
            Mint.flush();
        }
    }
}
