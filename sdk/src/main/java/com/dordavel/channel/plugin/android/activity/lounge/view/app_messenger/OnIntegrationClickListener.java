/*
 * Receives clicks on lounge integrations: a messenger, given as an AppMessenger or by name, a
 * link, or a phone number.
 */
package com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger;

import com.dordavel.channel.plugin.android.model.rest.AppMessenger;

public interface OnIntegrationClickListener {
  void onMessengerClick(AppMessenger appMessenger);

  void onLinkClick(String link);

  void onCallClick(String phoneNumber);

  void onMessengerClick(String messengerName);
}
