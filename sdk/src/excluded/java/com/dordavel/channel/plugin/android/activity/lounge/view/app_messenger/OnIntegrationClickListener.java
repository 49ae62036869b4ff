/*
 * Callbacks for lounge integration taps: a link URI, a phone number to call, or a messenger name.
 */
package com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger;

public interface OnIntegrationClickListener {

    void onLinkClick(String uri);

    void onCallClick(String phoneNumber);

    void onMessengerClick(String messengerName);
}
