/*
 * Holds two messenger app link strings and returns each one as stored.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

public class MessengersRepo {

    private String appKakaoLink;
    private String appLineLink;

    public String getAppKakaoLink() {
        return appKakaoLink;
    }

    public String getAppLineLink() {
        return appLineLink;
    }
}
