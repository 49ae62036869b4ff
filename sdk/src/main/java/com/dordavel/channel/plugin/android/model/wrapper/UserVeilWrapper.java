package com.dordavel.channel.plugin.android.model.wrapper;

import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.model.rest.Veil;

/**
 * Same shape as GuestWrapper: a User and a Veil, either possibly null.
 */
public class UserVeilWrapper {

    private User user;
    private Veil veil;

    public User getUser() {
        return user;
    }

    public Veil getVeil() {
        return veil;
    }
}
