/*
 * Extends the base message listener with a long-press on a message, which may return a Dialog or
 * null, and a long-press on a list of reactions.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.viewholder;

import android.app.Dialog;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Reaction;

import java.util.List;

public interface OnMessageActionListener extends OnBaseMessageActionListener
{
    @Nullable
    Dialog onMessageLongClick(Message message);

    void onReactionsLongClicked(List<Reaction> reactions);
}
