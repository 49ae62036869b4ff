/*
 * Declares the lounge screen's presenter and view contract. The presenter side starts fetches for
 * preview data, lounge media by type and a messenger connect URL, and removes chats. The view side
 * receives profile, welcome message, preview state, watermark and per-type media updates, plus the
 * connect URL.
 */
package com.dordavel.channel.plugin.android.activity.lounge.contract;

import com.dordavel.channel.plugin.android.activity.common.userchat.model.ChatItem;
import com.dordavel.channel.plugin.android.activity.lounge.enumerate.PreviewState;
import com.dordavel.channel.plugin.android.contract.BaseAdapterPresenter;
import com.dordavel.channel.plugin.android.contract.BaseView;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.model.entity.LoungeMedia;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;

import java.util.List;

public interface LoungeContract {

    interface Presenter extends BaseAdapterPresenter {
        void fetchBundleData();
        void fetchPreviewData();
        void removeChat(ChatItem item);
        void fetchConnect(String connectType);
        void fetchLoungeMediaData(String type);
    }

    interface View extends BaseView {
        void onDefaultProfileChange(ProfileEntity profile);
        void onWelcomeMessageChange(String message);
        void onPreviewStateChange(PreviewState previewState);
        void handleWatermarkVisibility();
        void deactivateWatermark();
        /**
         * Reported per media type as its fetch moves through loading, complete, empty or failed.
         */
        void onLoungeMediaStateChange(String type, FetchState state);
        void onFetchLoungeMediaInstagram(List<LoungeMedia> loungeMedia);
        void onConnectFetch(String url);
    }
}
