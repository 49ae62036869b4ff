package com.dordavel.channel.plugin.android.activity.chat.binder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.bind.BinderController;
import com.dordavel.channel.plugin.android.bind.StoreBinder;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.selector.ChannelSelector;
import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.dordavel.channel.plugin.android.store.binder.Binder1;
import com.dordavel.channel.plugin.android.store.state.State;
import com.dordavel.rx.functions.Action1;

/**
 * Reports to the callback whether the current chat has an assignee and ChannelSelector.inOperation()
 * holds, checked again on each channel state change.
 */
public class ChatHeaderBinder extends Binder
{
    @Nullable private UserChat userChat;
    private StoreBinder binder;

    public ChatHeaderBinder(@NonNull final Action1<Boolean> callback)
    {
        State<Channel> channelState = ChannelStore.get().channelState;

        binder = new Binder1<>(channelState)
            .bind(channel ->
            {
                // Reports false too, so a header that showed true hears when a condition fails.
                callback.call(userChat != null &&
                    userChat.getAssigneeId() != null &&
                    ChannelSelector.inOperation());
            });
    }

    public void setUserChat(@Nullable UserChat userChat)
    {
        // The field is set before revoke so anything revoke triggers reads the new chat.
        this.userChat = userChat;
        binder.revoke();
    }

    @Override
    public void unbind()
    {
        binder.unbind();
    }

    @Override
    public ChatHeaderBinder bind(BinderController binderController)
    {
        super.bind(binderController);
        return this;
    }
}
