/*
 * Combines a lounge repo and a user-chats repo into one repo. Media types are read from the lounge
 * part, and set runs the set of both parts in turn.
 */
package com.dordavel.channel.plugin.android.model.repo;

import android.support.annotation.Nullable;

import java.util.List;

public class LoungeChatsRepo extends BaseRepo {
    // Part.

    private LoungeRepo loungeRepo;
    private UserChatsRepo userChatsRepo;

    // Stub.

    public LoungeChatsRepo(LoungeRepo loungeRepo, UserChatsRepo userChatsRepo) {
        this.loungeRepo = loungeRepo;
        this.userChatsRepo = userChatsRepo;
    }

    // Accessor.

    @Nullable
    public List<String> getLoungeMediaTypes() {
        // Yields null when no lounge repo was given, so callers must handle an absent list.
        return loungeRepo != null ?
                loungeRepo.getLoungeMediaTypes() :
                null;
    }

    // Override.

    @Override
    public void set() {
        loungeRepo.set();
        userChatsRepo.set();
    }
}
