/*
 * Holds a user and a session token and, on update, copies them into the app-wide stores and into
 * PrefSupervisor.
 */
package com.dordavel.channel.plugin.android.model.repo;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.store.UserStore;

public class UserRepo extends BaseRepo {
    private User user;
    private String sessionJWT;

    public User getUser() {
        return user;
    }

    @Override
    public void update() {
        // Nothing is written when no user is held. The token is skipped too, even if present,
        // because its check sits inside this one.
        if (user != null) {
            UserStore.get().user.set(user);
            SettingsStore.get().language.set(user.getSystemLanguage());
            if (sessionJWT != null) {
                // The token goes to the global store and is also handed to PrefSupervisor together
                // with the app context.
                GlobalStore.get().jwt.set(sessionJWT);
                PrefSupervisor.setJwt(ChannelIO.getAppContext(), sessionJWT);
            }
        }
    }
}
