/*
 * Declares the contract for a chat adapter: an empty View side and a Model side that keeps the
 * chat list. The Model side accepts both server Message objects and prepared MessageItem objects,
 * and it also holds typing indicators and the input and focus state of profile-bot fields.
 */
package com.dordavel.channel.plugin.android.activity.chat.contract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.model.InitMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.MessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem;
import com.dordavel.channel.plugin.android.contract.BaseAdapterModelContract;
import com.dordavel.channel.plugin.android.contract.BaseAdapterViewContract;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.model.etc.Typing;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;

import java.util.Collection;
import java.util.List;

public interface ChatAdapterContract
{
    interface View extends BaseAdapterViewContract
    {
    }

    interface Model extends BaseAdapterModelContract
    {
        void setInitMessage(InitMessageItem initMessage);

        /**
         * Only items is non-null. The cached send items, the session and the last-read id may each
         * be null, so an implementation has to handle any of the three being absent.
         */
        void setMessages(@NonNull Collection<Message> items,
                         @Nullable Collection<SendItem> cachedItems,
                         @Nullable Session initSession,
                         @Nullable String lastReadMessageId);

        /**
         * The previous last session and user chat id may be null, for example when nothing was
         * loaded before these messages.
         */
        void addMessages(@NonNull Collection<Message> messages,
                         @Nullable Session prevLastSession,
                         @Nullable String prevLastUserChatId);

        void addMessage(Message message);

        void addMessageItem(MessageItem messageItem);

        void updateItem(MessageItem messageItem);

        void addMessageItems(@NonNull Collection<? extends MessageItem> chatMessageItems);

        void removeMessageItem(MessageItem messageItem);

        void replaceInitMessageItem(Message message);

        void setTypings(List<Typing> typings);

        void upsertTyping(Typing typing);

        void removeTyping(Typing typing);

        /**
         * Shorter overload that carries no error message and no FetchState for the item.
         */
        void updateProfileBotInputState(@Nullable String key,
                                        @Nullable String value,
                                        @Nullable Object invalidValue);

        /**
         * Full form of the update: the key, value and invalid value may be null, along with an
         * error text for that invalid value and the FetchState of the item.
         */
        void updateProfileBotInputState(@Nullable String key,
                                        @Nullable String value,
                                        @Nullable Object invalidValue,
                                        @Nullable String invalidValueErrorMessage,
                                        FetchState itemState);

        void updateProfileBotInputFocus(@Nullable String profileBotValueKey, boolean hasFocus);

        void removeAllProfileBotInputFocus();
    }
}
