/*
 * Wraps one DeviceToken, which stays null unless filled reflectively.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

public class DeviceTokenBox {

    private DeviceToken deviceToken;

    public DeviceToken getDeviceToken() {
        return deviceToken;
    }

}
