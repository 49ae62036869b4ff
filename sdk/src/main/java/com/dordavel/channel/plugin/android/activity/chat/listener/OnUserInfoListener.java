package com.dordavel.channel.plugin.android.activity.chat.listener;

/**
 * The guest submits a mobile number: the calling code shown and the number typed.
 */
public interface OnUserInfoListener {

    void onUserInfoSubmit(int countryCode, String number);
}
