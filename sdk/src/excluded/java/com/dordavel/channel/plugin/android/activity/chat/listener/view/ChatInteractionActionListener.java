/*
 * Adds callbacks to ChatInputActionListener for starting a new chat with a state and Transition,
 * starting a marketing bot, and input focus.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.view;

import com.dordavel.channel.plugin.android.enumerate.Transition;

public interface ChatInteractionActionListener extends ChatInputActionListener
{
    void startNewChat(int state, Transition transition);

    void startMarketingSupportBot();

    void onChatInputFocused();
}
