/*
 * Declares the chat list's view and model sides on top of the base adapter contracts. The view
 * adds nothing of its own. The model fills the list from messages, send items, an init message and
 * typing indicators.
 */
package com.dordavel.channel.plugin.android.activity.chat.contract;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.model.InitMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.MessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem;
import com.dordavel.channel.plugin.android.contract.BaseAdapterModelContract;
import com.dordavel.channel.plugin.android.contract.BaseAdapterViewContract;
import com.dordavel.channel.plugin.android.model.etc.Typing;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;

import java.util.Collection;
import java.util.List;

public interface ChatAdapterContract {

  interface View extends BaseAdapterViewContract {
  }

  interface Model extends BaseAdapterModelContract {
    /**
     * Replaces the contents with both message and send-item collections. It also takes an optional
     * session and veilId, whereas addMessages takes no send items.
     */
    void setMessages(Collection<Message> messages, Collection<SendItem> sendItemList,
        @Nullable Session session, @Nullable String veilId);

    void addMessages(Collection<Message> messages, @Nullable Session session,
        @Nullable String veilId);

    void addMessage(Message message);

    void addMessageItem(MessageItem item);

    void addMessageItems(Collection<? extends MessageItem> items);

    void removeMessageItem(MessageItem item);

    /**
     * Takes a plain Message, while setInitMessage takes a ready InitMessageItem.
     */
    void replaceInitMessageItem(Message message);

    void setInitMessage(InitMessageItem initMessageItem);

    /**
     * Takes the typing entries as one list instead of adding them one by one.
     */
    void setTypings(List<Typing> typings);
  }
}
