/*
 * Pairs a user-chat repo with a messages repo and forwards set and update to both, with the
 * user-chat part first and the messages part second.
 */
package com.dordavel.channel.plugin.android.model.repo;

public class UserChatBundleRepo extends BaseRepo {
    // Part.

    private UserChatRepo userChatRepo;
    private MessagesRepo messagesRepo;

    // Stub.

    public UserChatBundleRepo(UserChatRepo userChatRepo, MessagesRepo messagesRepo) {
        this.userChatRepo = userChatRepo;
        this.messagesRepo = messagesRepo;
    }

    // Accessor.

    public UserChatRepo getUserChatRepo() {
        return userChatRepo;
    }

    public MessagesRepo getMessagesRepo() {
        return messagesRepo;
    }

    // Override.

    @Override
    protected void set() {
        userChatRepo.set();
        messagesRepo.set();
    }

    @Override
    public void update() {
        // Same order as set: the user chat is pushed before its messages.
        userChatRepo.update();
        messagesRepo.update();
    }
}
