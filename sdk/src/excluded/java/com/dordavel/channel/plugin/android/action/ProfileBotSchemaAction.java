/*
 * Loads the profile bot schemas for a plugin into ProfileBotSchemaStore and keeps the store's
 * fetch state in step. The state is set to LOADING before the request, then to FAILED on error, or
 * to COMPLETE once the schemas are stored.
 */
package com.dordavel.channel.plugin.android.action;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.model.repo.ProfileBotSchemasRepo;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import com.dordavel.channel.plugin.android.store.ProfileBotSchemaStore;

public class ProfileBotSchemaAction {

  public static void getProfileBotSchemaAction(@Nullable String pluginId) {
    // A null pluginId returns at once, so the fetch state is left as it was rather than stuck on
    // LOADING.
    if (pluginId == null) { return; }
    ProfileBotSchemaStore.get().profileBotSchemasFetchState.set(FetchState.LOADING);
    Api.getProfileBotSchemas(pluginId)
        .runBy(ActionType.REQUEST_PROFILE_BOT_SCHEMAS)
        .cancelBy(ActionType.SETTINGS_CLOSED, ActionType.SHUTDOWN)
        .run(new RestSubscriber<ProfileBotSchemasRepo>() {
          @Override
          public void onError(RetrofitException e) {
            ProfileBotSchemaStore.get().profileBotSchemasFetchState.set(FetchState.FAILED);
          }

          @Override
          public void onSuccess(@NonNull ProfileBotSchemasRepo repo) {
            // The schemas are stored before the state turns COMPLETE. Anything that reacts to
            // COMPLETE therefore reads the new list.
            ProfileBotSchemaStore.get().profileBotSchemas.set(repo.getProfileBotSchemas());
            ProfileBotSchemaStore.get().profileBotSchemasFetchState.set(FetchState.COMPLETE);
          }
        });
  }

}
