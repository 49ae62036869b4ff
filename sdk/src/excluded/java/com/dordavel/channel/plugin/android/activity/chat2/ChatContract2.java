/*
 * Pairs a chat view with a presenter that adds createUserChat to the base adapter presenter. The
 * view is told of fetch-state changes, local message loads and chat state changes.
 */
package com.dordavel.channel.plugin.android.activity.chat2;

import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType;
import com.dordavel.channel.plugin.android.contract.BaseAdapterPresenter;
import com.dordavel.channel.plugin.android.contract.BaseView;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.UserChat;

public interface ChatContract2 {

  interface View extends BaseView {
    void onFetchStateChange(FetchState fetchState);

    void onLocalMessageLoaded(ChatContentType type, boolean isEndReached);

    /**
     * Delivers the user chat, a local message and three state flags in a single call.
     */
    void onChatStateChange(UserChat userChat, Message localMessage, boolean isNewChatCreated,
        boolean isChatOpened, boolean isSettingView);
  }

  interface Presenter extends BaseAdapterPresenter {
    void createUserChat();
  }
}
