/*
 * Defines the chat-list screen's view and presenter pair. The Presenter loads chats, keeps the
 * running chat id, the list state and edit mode, handles incoming data and commands, and requests
 * single or bulk deletion. The View receives the fetched chats, opens a chat by id with its unread
 * count, toggles the refresh and reconnect indicators, and reports check and delete progress.
 */
package com.dordavel.channel.plugin.android.presenter.userchat;

import com.dordavel.channel.plugin.android.enumerate.Command;
import com.dordavel.channel.plugin.android.enumerate.userchat.UserChatListState;
import com.dordavel.channel.plugin.android.model.rest.ChannelModel;
import com.dordavel.channel.plugin.android.model.wrapper.UserChatsWrapper;
import com.dordavel.channel.plugin.android.presenter.BasePresenter;
import com.dordavel.channel.plugin.android.presenter.BaseView;

public interface UserChatContract {

    interface View extends BaseView<Presenter> {

        void userChatsFetched(UserChatsWrapper userChatsWrapper);

        void startChat(String chatId, int unread, boolean refresh);

        void setRefreshVisibility(boolean visibility);

        void setReconnectVisibility(boolean visibility);

        void checkUserChat(boolean isChecked);

        void deleteChat(String chatId);

        void completeDeleteChat();
    }

    interface Presenter extends BasePresenter {

        void setView(View view);

        void setAdapterView(UserChatAdapterContract.View view);

        void setAdapterModel(UserChatAdapterContract.Model model);

        /**
         * Overloads BasePresenter.showProgress with a chat id.
         */
        void showProgress(String chatId);

        void setState(UserChatListState state);

        void refresh();

        void setRunningChatId(String chatId);

        void setEditMode(boolean isEdit);

        int getChatCount(String chatId);

        /**
         * Returns void, so the fetched chats reach the screen through a callback such as
         * View.userChatsFetched.
         */
        void getUserChats();

        void receiveCommand(Command cmd, Object data);

        void receiveData(ChannelModel model, boolean my);

        /**
         * requestDeleteChat targets one chat id, while requestDeleteChats takes no argument and
         * works on ids held elsewhere.
         */
        void requestDeleteChat(String chatId);

        void requestDeleteChats();
    }
}
