/*
 * Defines the chat screen's view and presenter pair. The View scrolls the list, toggles the
 * refresh, reconnect and new-message toast indicators, and opens photos, files and urls. The
 * Presenter keeps the chat id and the colors, is wired to the adapter view and model, and loads
 * messages in initial, forward and backward pages. It also sends text and images and handles
 * incoming data and commands.
 */
package com.dordavel.channel.plugin.android.presenter.chat;

import com.dordavel.channel.plugin.android.activity.chat.model.SendingMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.UserInfoItem;
import com.dordavel.channel.plugin.android.enumerate.Command;
import com.dordavel.channel.plugin.android.model.rest.ChannelModel;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.presenter.BasePresenter;
import com.dordavel.channel.plugin.android.presenter.BaseView;

import java.util.ArrayList;

public interface ChatContract {

    interface View extends BaseView<Presenter> {

        void onLoadUserChat();

        void scrollToBottom(boolean force);

        void scrollTo(int position);

        void setRefreshVisibility(boolean visibility);

        void setToastVisibility(boolean visibility);

        void onShowPhotoAlbum(File file);

        void onFileDownload(Message message);

        void setReconnectVisibility(boolean visibility);

        void onUrlClicked(String url);

        void sendingMessageClicked(SendingMessageItem item);
    }

    interface Presenter extends BasePresenter {

        /**
         * The View also has setPresenter from BaseView, so each side can be handed a reference to
         * the other.
         */
        void setView(View view);

        void setChatId(String chatId);

        void setColor(int backColor, int textColor);

        String getChatId();

        int getBackColor();

        int getTextColor();

        void setAdapterView(ChatAdapterContract.View view);

        void setAdapterModel(ChatAdapterContract.Model model);

        void init();

        void fetchUserChat();

        void fetchMessages();

        /**
         * fetchInitMessages and fetchForwardMessages take an explicit page limit, while
         * fetchBackwardMessages takes no arguments.
         */
        void fetchInitMessages(int limit);

        void fetchForwardMessages(String messageId, int limit);

        void fetchBackwardMessages();

        /**
         * Takes the index of the last completely visible list item as its only input.
         */
        void calculateNewToast(int lastCompletelyVisiblePosition);

        void newToastClicked();

        void hideNewToast();

        void sendTextMessage(String message);

        void sendImageFiles(ArrayList<String> paths);

        void receiveData(ChannelModel model, boolean my);

        void receiveCommand(Command cmd, Object data);

        UserInfoItem getUserInfoItem();

        ProfileEntity getProfile(String language, String country);

        /**
         * resend and removeFailedItem act on a SendingMessageItem, the same type that
         * View.sendingMessageClicked receives.
         */
        void resend(SendingMessageItem item);

        void removeFailedItem(SendingMessageItem item);

        void refresh();

        void leaveChat();

        void release();

    }
}
