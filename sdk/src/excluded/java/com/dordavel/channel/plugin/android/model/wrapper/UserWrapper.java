/*
 * Holds a user and an optional session token and, on update, pushes them into the user and
 * settings stores and, when present, the global store and saved preferences.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.store.UserStore;

public class UserWrapper extends BaseRepo {
    private User user;
    private String sessionJWT;
    
    public User getUser() {
        return this.user;
    }

    @Override
    public void update() {
        // With a null user nothing is written, so a token arriving without a user is dropped as
        // well.
        if (user != null) {
            UserStore.get().user.set(user);
            SettingsStore.get().locale.set(user.getUserLocale());
            // A null token leaves the stored and saved JWT as they were rather than clearing them.
            if (sessionJWT != null) {
                GlobalStore.get().jwt.set(sessionJWT);
                PrefSupervisor.setJwt(ChannelIO.getAppContext(), sessionJWT);
            }
        }
    }
}
