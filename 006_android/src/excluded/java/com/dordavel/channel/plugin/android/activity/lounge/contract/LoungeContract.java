/*
 * Defines the lounge screen's MVP pair: the presenter's fetch, leave-chat and connect requests,
 * and the view callbacks through which it pushes profile, welcome text, preview state, watermark,
 * media, connect URI and chat counts.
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
    /**
     * fetchBundleData and fetchPreviewData both lead to the same lounge fetch.
     */
    interface Presenter extends BaseAdapterPresenter {
        void fetchBundleData();

        void fetchPreviewData();

        void leaveChat(ChatItem item);

        void fetchConnect(String appMessengerName);

        void fetchLoungeMediaData(String type);
    }

    /**
     * Every callback here is driven by the presenter, from store selectors or API responses.
     */
    interface View extends BaseView {
        void onDefaultProfileChange(ProfileEntity profile);

        void onWelcomeMessageChange(String plaintText);

        void onPreviewStateChange(PreviewState previewState);

        void handleWatermarkVisibility();

        void deactivateWatermark();

        /**
         * Reports each media type's fetch through LOADING and then FAILED, COMPLETE or EMPTY.
         */
        void onLoungeMediaStateChange(String type, FetchState fetchState);

        void onFetchLoungeMediaInstagram(List<LoungeMedia> media);

        void onConnectFetch(String uri);

        void onChatsChange(int lessItemCount, int lessAlertCount);
    }
}
