/*
 * Requests a messenger connect URI for the given url and, on success, opens that URI from the
 * activity that GlobalStore holds as topActivity. The request is tagged with REQUEST_APP_CONNECT
 * and lists socket disconnect, exit and shutdown under cancelBy. Only onSuccess is overridden
 * here.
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

  public static void fetchConnect(String url) {
    Api.getMessengerConnect(url)
        .runBy(ActionType.REQUEST_APP_CONNECT)
        .cancelBy(ActionType.SOCKET_DISCONNECTED, ActionType.EXIT, ActionType.SHUTDOWN)
        .run(new RestSubscriber<AppMessengerUri>() {
          @Override
          public void onSuccess(@NonNull AppMessengerUri appMessengerUri) {
            // topActivity may hold no activity. In that case Optional skips the launch instead of
            // passing null to IntentUtils.
            Optional.ofNullable(GlobalStore.get().topActivity.get())
                .ifPresent(activity -> IntentUtils.setApp(activity, appMessengerUri.getUri())
                    .startActivity());
          }
        });
  }
}
