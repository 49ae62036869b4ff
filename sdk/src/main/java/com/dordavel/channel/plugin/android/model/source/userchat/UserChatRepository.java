/*
 * Thin layer over UserChatDataSource: it keeps the data source given at construction and forwards
 * each getUserChats call to it unchanged, with the same subscriber.
 */
package com.dordavel.channel.plugin.android.model.source.userchat;

import com.dordavel.channel.plugin.android.model.wrapper.UserChatsWrapper;
import com.dordavel.channel.plugin.android.network.RestSubscriber;

public class UserChatRepository {

    private UserChatDataSource userChatDataSource;

    public UserChatRepository(UserChatDataSource userChatDataSource) {
        this.userChatDataSource = userChatDataSource;
    }

    public void getUserChats(RestSubscriber<UserChatsWrapper> subscriber) {
        userChatDataSource.getUserChats(subscriber);
    }
}
