/*
 * Splits the chat message list adapter into two roles: a View that takes the message, action,
 * sending-message and user-info listeners, and a Model that holds MessageItem entries. The Model
 * adds entries either as ready items or as raw Messages tagged with a chat id, removes them, and
 * looks them up by position or index.
 */
package com.dordavel.channel.plugin.android.presenter.chat;

import com.dordavel.channel.plugin.android.activity.chat.listener.OnActionMessageClickListener;
import com.dordavel.channel.plugin.android.activity.chat.listener.OnMessageClickListener;
import com.dordavel.channel.plugin.android.activity.chat.listener.OnSendingMessageClickListener;
import com.dordavel.channel.plugin.android.activity.chat.listener.OnUserInfoListener;
import com.dordavel.channel.plugin.android.activity.chat.model.MessageItem;
import com.dordavel.channel.plugin.android.model.rest.Message;

import java.util.Collection;
import java.util.List;

public interface ChatAdapterContract {

    interface View {

        void setOnMessageClickListener(OnMessageClickListener listener);

        void setOnActionMessageClickListener(OnActionMessageClickListener listener);

        void setOnSendingMessageClickListener(OnSendingMessageClickListener listener);

        void setOnUserInfoListener(OnUserInfoListener listener);
    }

    interface Model {

        MessageItem getItem(int position);

        void addMessageItem(MessageItem messageItem);

        void addMessageItems(Collection<MessageItem> messageItems);

        /**
         * Raw Message objects come with the chat id they belong to, while addMessageItem takes an
         * item that is already built.
         */
        void addMessage(Message message, String chatId);

        void addMessages(List<Message> messages, String chatId);

        void removeMessageItem(MessageItem messageItem);

        int getIndex(MessageItem messageItem);

        void setImageFilesToStorage();
    }
}
