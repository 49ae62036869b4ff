/*
 * Requests a connect URI for a named messenger app and, once the request succeeds, starts an
 * activity for that URI from the current top activity.
 */
package com.dordavel.channel.plugin.android.action;

import android.support.annotation.NonNull;

import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.model.rest.AppMessengerUri;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.util.IntentUtils;
import com.dordavel.com.annimon.stream.Optional;

public class AppMessengerAction {
    public static void fetchConnect(String appMessengerName) {
        // The request runs under REQUEST_APP_CONNECT. SOCKET_DISCONNECTED, EXIT and SHUTDOWN are
        // the action types listed to cancel it.
        Api.getMessengerConnect(appMessengerName)
            .runBy(ActionType.REQUEST_APP_CONNECT)
            .cancelBy(ActionType.SOCKET_DISCONNECTED, ActionType.EXIT, ActionType.SHUTDOWN)
            .run(new RestSubscriber<AppMessengerUri>() {
                @Override
                public void onSuccess(@NonNull AppMessengerUri appMessengerUri) {
                    // The top activity is looked up only when the response arrives. If that yields
                    // null, the URI is dropped and nothing is launched.
                    Optional.ofNullable(GlobalStore.get().topActivity.get())
                        .ifPresent(activity -> {
                            IntentUtils
                                .setApp(activity, appMessengerUri.getUri())
                                .startActivity();
                        });
                }
            });
    }
}
