/*
 * Starts the boot request built from the optional config and callback. It is tagged with
 * ActionType.BOOT, lists SHUTDOWN under cancelBy, and hands every result to the subscriber the
 * caller supplies.
 */
package com.dordavel.channel.plugin.android.action;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.model.repo.PluginRepo;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.open.callback.BootCallback;
import com.dordavel.channel.plugin.android.open.config.BootConfig;

public class BootAction {

  public static void boot(@Nullable BootConfig config, @Nullable BootCallback callback,
      RestSubscriber<PluginRepo> subscriber) {
    Api.boot(config, callback)
        .runBy(ActionType.BOOT)
        .cancelBy(ActionType.SHUTDOWN)
        .run(subscriber);
  }

}
