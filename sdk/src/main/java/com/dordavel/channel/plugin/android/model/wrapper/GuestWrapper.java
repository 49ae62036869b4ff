/*
 * Pairs a User with a Veil in one response object; both are exposed read-only and are null when
 * absent.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.model.rest.Veil;

public class GuestWrapper {
    private User user;
    private Veil veil;

    public User getUser() {
        return user;
    }

    public Veil getVeil() {
        return veil;
    }
}
