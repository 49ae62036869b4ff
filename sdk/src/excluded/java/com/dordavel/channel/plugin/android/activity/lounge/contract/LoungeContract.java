/*
 * Pairs a lounge presenter with a lounge view. The presenter fetches bundle and preview data,
 * removes chat items and requests a messenger connect. The view is told of default profile,
 * welcome message and preview state changes.
 */
package com.dordavel.channel.plugin.android.activity.lounge.contract;

import com.dordavel.channel.plugin.android.activity.common.userchat.model.ChatItem;
import com.dordavel.channel.plugin.android.activity.lounge.enumerate.PreviewState;
import com.dordavel.channel.plugin.android.contract.BaseAdapterPresenter;
import com.dordavel.channel.plugin.android.contract.BaseView;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.AppMessenger;

public interface LoungeContract {

  interface Presenter extends BaseAdapterPresenter {
    void fetchBundleData();

    void fetchPreviewData();

    void removeChat(ChatItem item);

    /**
     * Takes an AppMessenger, unlike AppMessengerAction.fetchConnect, which takes a url.
     */
    void fetchConnect(AppMessenger appMessenger);
  }

  interface View extends BaseView {
    void onDefaultProfileChange(ProfileEntity profile);

    void onWelcomeMessageChange(String welcomeMessage);

    void onPreviewStateChange(PreviewState state);
  }
}
