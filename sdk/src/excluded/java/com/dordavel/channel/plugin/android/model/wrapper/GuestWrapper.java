/*
 * Wraps a response that may carry a User or a Veil and exposes whichever one is present as a
 * Guest.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

import com.dordavel.channel.plugin.android.model.entity.Guest;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.model.rest.Veil;

public class GuestWrapper extends BaseRepo {

    private User user;
    private Veil veil;

    public User getUser() {
        return user;
    }

    public Veil getVeil() {
        return veil;
    }

    /**
     * Prefers the user when both are set and returns null when neither is; update is a public
     * no-op override.
     */
    public Guest getGuest() {
        if (user != null) {
            return user;
        }

        if (veil != null) {
            return veil;
        }

        return null;
    }

    @Override
    public void update() {
    }
}
