/*
 * A single callback that passes the new typing state as a boolean.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

public interface TypingListener
{
    void onTypingStateChange(boolean isTyping);
}
