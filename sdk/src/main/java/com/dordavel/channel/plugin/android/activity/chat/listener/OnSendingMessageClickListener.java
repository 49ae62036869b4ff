/*
 * A tap on the row of a message the guest is still sending, passed as that row's item.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

import com.dordavel.channel.plugin.android.activity.chat.model.SendingMessageItem;

public interface OnSendingMessageClickListener {

    void onSendingMessageClick(SendingMessageItem item);
}
