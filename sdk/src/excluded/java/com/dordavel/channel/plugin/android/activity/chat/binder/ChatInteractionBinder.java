/*
 * Works out a ChatInteractionState for the chat input from the current user chat, a typing flag
 * and three store states (channel, support bot entry and current time), then passes it to a
 * callback. Binder3 runs the lambda over those three states. setUserChat and setTyping store their
 * value first and then call revoke on the binder, so any run that call triggers reads the new
 * value. The binder field is assigned during construction, and the setters and unbind dereference
 * it.
 */
package com.dordavel.channel.plugin.android.activity.chat.binder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.bind.BinderController;
import com.dordavel.channel.plugin.android.bind.StoreBinder;
import com.dordavel.channel.plugin.android.enumerate.ChatInteractionState;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.SupportBotEntry;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.selector.ChannelSelector;
import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.dordavel.channel.plugin.android.store.SupportBotStore;
import com.dordavel.channel.plugin.android.store.TimerStore;
import com.dordavel.channel.plugin.android.store.binder.Binder3;
import com.dordavel.channel.plugin.android.store.state.State;
import com.dordavel.rx.functions.Action1;

public class ChatInteractionBinder extends Binder
{
    /**
     * Starts false until setTyping is called.
     */
    private boolean isTyping;
    /**
     * When null, the decision rests on the channel alone.
     */
    @Nullable private UserChat userChat;

    private StoreBinder binder;

    public ChatInteractionBinder(@NonNull final Action1<ChatInteractionState> callback)
    {
        bind(callback);
    }

    public ChatInteractionBinder(@Nullable final UserChat userChat,
                                 @NonNull final Action1<ChatInteractionState> callback)
    {
        // The field already defaults to null, so skipping a null argument gives the same result as
        // assigning it.
        if (userChat != null) {
            this.userChat = userChat;
        }
        bind(callback);
    }

    private void bind(@NonNull final Action1<ChatInteractionState> callback)
    {
        State<Channel> channelState = ChannelStore.get().channelState;
        State<SupportBotEntry> supportBotEntryState = SupportBotStore.get().supportBotState;
        State<Long> now = TimerStore.get().now;
        binder = new Binder3<>(channelState, supportBotEntryState, now)
            .bind((channel, supportBotEntry, curTime) ->
            {
                if (userChat != null) {
                    // Handling is checked before state, so a chat handled by the support bot
                    // yields NONE even when it is closed.
                    if ("supportBot".equals(userChat.getHandling())) {
                        callback.call(ChatInteractionState.NONE);
                    }
                    else if ("waiting".equals(userChat.getHandling())) {
                        callback.call(ChatInteractionState.WAITING);
                    }
                    else if (userChat.getState() == null) {
                        if (ChannelSelector.shouldAcceptAction(channel, isTyping)) {
                            callback.call(ChatInteractionState.NORMAL);
                        } else {
                            callback.call(ChatInteractionState.DISABLE);
                        }
                    }
                    else if ("closed".equals(userChat.getState())) {
                        // A closed chat stays NORMAL unless all four conditions hold. For example,
                        // with closedAt 1000 and block time 300, curTime 1301 passes but 1300 does
                        // not, because the test is strict.
                        if (userChat.getClosedAt() != null &&
                            channel.getBlockReplyingAfterClosedTime() != null &&
                            curTime > userChat.getClosedAt() + channel.getBlockReplyingAfterClosedTime() &&
                            !isTyping) {
                            // isTyping is known to be false here, so passing false matches the
                            // flag. A present support bot entry alone is enough for RESTARTABLE.
                            if (ChannelSelector.shouldAcceptAction(channel, false) ||
                                supportBotEntry != null) {
                                callback.call(ChatInteractionState.RESTARTABLE);
                            } else {
                                callback.call(ChatInteractionState.CLOSED);
                            }
                        } else {
                            callback.call(ChatInteractionState.NORMAL);
                        }
                    } else {
                        // Any other state value keeps the input usable.
                        callback.call(ChatInteractionState.NORMAL);
                    }
                } else {
                    // With no chat, only the channel and the typing flag decide between NORMAL and
                    // DISABLE.
                    callback.call(ChannelSelector.shouldAcceptAction(channel, isTyping) ?
                        ChatInteractionState.NORMAL : ChatInteractionState.DISABLE);
                }
            });
    }

    public void setUserChat(@Nullable UserChat userChat)
    {
        this.userChat = userChat;
        binder.revoke();
    }

    public void setTyping(boolean isTyping)
    {
        this.isTyping = isTyping;
        binder.revoke();
    }

    @Override
    public void unbind()
    {
        binder.unbind();
    }

    @Override
    public ChatInteractionBinder bind(BinderController binderController)
    {
        super.bind(binderController);
        return this;
    }
}
