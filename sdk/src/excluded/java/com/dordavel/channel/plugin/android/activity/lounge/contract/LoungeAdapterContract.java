/*
 * Contract for the lounge chat list adapter: the model takes the capped chat items, and the view
 * adds nothing to its base contract.
 */
package com.dordavel.channel.plugin.android.activity.lounge.contract;

import com.dordavel.channel.plugin.android.activity.common.userchat.model.ChatItem;
import com.dordavel.channel.plugin.android.contract.BaseAdapterModelContract;
import com.dordavel.channel.plugin.android.contract.BaseAdapterViewContract;

import java.util.List;

public interface LoungeAdapterContract {
    interface Model extends BaseAdapterModelContract {
        void updateChatItems(List<ChatItem> items);
    }

    interface View extends BaseAdapterViewContract {
    }
}
