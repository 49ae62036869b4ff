/*
 * Fetches the user's chats from the REST API on a new background thread and delivers the result to
 * the given subscriber on the Android main thread.
 */
package com.dordavel.channel.plugin.android.model.source.userchat;

import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.model.wrapper.UserChatsWrapper;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;

public class UserChatDataSource {

    public void getUserChats(RestSubscriber<UserChatsWrapper> subscriber) {
        // Asks for at most 50 chats ordered by updatedAt descending, so the most recently updated
        // chat arrives first.
        ChannelPlugin.getApi().getUserChats("updatedAt", "DESC", 50)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
