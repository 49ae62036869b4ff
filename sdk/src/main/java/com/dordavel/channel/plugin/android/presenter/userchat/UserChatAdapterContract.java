/*
 * Splits the chat-list adapter into a View and a Model. The View takes click and check listeners,
 * toggles edit mode, and removes a chat or checks one by id. The Model loads a UserChatsWrapper,
 * applies incoming channel models, can stop socket-driven refreshes, and tracks which chat ids are
 * checked.
 */
package com.dordavel.channel.plugin.android.presenter.userchat;

import com.dordavel.channel.plugin.android.activity.userchat_list.OnUserChatCheckListener;
import com.dordavel.channel.plugin.android.activity.userchat_list.OnUserChatClickListener;
import com.dordavel.channel.plugin.android.model.rest.ChannelModel;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.model.wrapper.UserChatsWrapper;

public interface UserChatAdapterContract {

    interface View {
        void setOnUserChatClickListener(OnUserChatClickListener listener);

        void setOnUserChatCheckListener(OnUserChatCheckListener listener);

        void setEditMode(boolean isEdit);

        void removeUserChat(UserChat userChat);

        void checkUserChat(String chatId);
    }

    interface Model {

        void init(UserChatsWrapper userChatsWrapper);

        void stopRefreshBySocket();

        void receiveChannelModel(ChannelModel model, boolean my);

        /**
         * Checked ids are cleared here and read back through hasCheckedChatIds, with
         * getCheckedChatId returning a single String id.
         */
        void clearCheckedChatId();

        boolean hasCheckedChatIds();

        String getCheckedChatId();
    }
}
