/*
 * Keeps the device's push token in step with the server and turns socket push events into system
 * notifications. create subscribes to the event bus for PushBus events on the main thread and
 * hands each one to notify unless the chat list is running. notify asks NotificationFactory for a
 * builder and posts it under an id taken from the chat. sendTokenToChannelPlugin and deleteToken
 * both read the token saved in preferences, make their request on a new thread and log the result
 * on the main thread.
 */
package com.dordavel.channel.plugin.android.push;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.ChannelStore;
import com.dordavel.channel.plugin.android.event.PushBus;
import com.dordavel.channel.plugin.android.event.RxBus;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.wrapper.DeviceTokenBox;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.ServiceFactory;
import com.dordavel.channel.plugin.android.util.L;
import com.dordavel.channel.plugin.android.util.RequestUtils;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;

/**
 * The device's push token on the server, and the notifications for pushes from the socket.
 */
public class ChannelPushManager {
    /**
     * Posts a notification for each socket push while the chat list is not open.
     */
    public static void create(Application application) {
        // Each call of create adds its own subscriber to the bus, and that subscriber stays for
        // the life of the process.
        RxBus.observable()
                .ofType(PushBus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pushBus -> {
                    if (!ChannelStore.isMainRunning()) {
                        // A push with no user chat gets a null chat id, which PushData turns into
                        // notification id 0, so all such pushes share one notification slot.
                        String chatId = pushBus.getUserChat() != null ? pushBus.getUserChat().getId() : null;
                        notify(application, new PushData(chatId, pushBus.getDescription()));
                    }
                });
    }

    static void notify(Context context, PushData pushData) {
        NotificationCompat.Builder builder = NotificationFactory.createPushMessage(context, pushData);
        // When the factory gives no builder, nothing is posted.
        if (builder != null) {
            // A later push for the same chat uses the same id, so it replaces that chat's earlier
            // notification.
            NotificationManagerCompat.from(context).notify(pushData.getNotificationId(), builder.build());
        }
    }

    /**
     * Sends the stored token as the checked-in guest; without a token nothing is sent.
     */
    public static void sendTokenToChannelPlugin(Context context) {
        String token = PrefSupervisor.getDeviceToken(context);
        // Both a saved token and stored plugin data are needed before any request goes out.
        if (token == null || !ChannelStore.isDataStored()) {
            return;
        }
        // The body is the JSON object {"platform": ..., "token": ...} built by RequestUtils; no
        // headers are passed here, unlike deleteToken.
        ChannelPlugin.getApi().sendToken(RequestUtils.form().set("platform", Const.SYSTEM_PROFILE_PLATFORM_ANDROID_VALUE).set("token", token).create())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RestSubscriber<DeviceTokenBox>() {
                    @Override
                    public void onNext(DeviceTokenBox deviceTokenBox) {
                        L.i("Push token registered");
                    }
                });
    }

    /**
     * Removes the stored token from the server; the guest's headers are taken now, before
     * check-out clears the guest.
     */
    public static void deleteToken(Context context) {
        String token = PrefSupervisor.getDeviceToken(context);
        if (token == null || !ChannelStore.isDataStored()) {
            return;
        }
        // Platform and token go as separate arguments rather than as a JSON body.
        ChannelPlugin.getApi().deleteToken(ServiceFactory.getGuestHeaders(), Const.SYSTEM_PROFILE_PLATFORM_ANDROID_VALUE, token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RestSubscriber<Void>() {
                    // The response has no body, so completion, not a value, marks success.
                    @Override
                    public void onCompleted() {
                        L.i("Push token removed");
                    }
                });
    }
}
