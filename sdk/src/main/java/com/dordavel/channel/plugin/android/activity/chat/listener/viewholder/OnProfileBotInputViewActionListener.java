/*
 * Callbacks from one profile-bot input view: save a placeholder and value, submit a title and
 * value, and report focus.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.viewholder;

import androidx.annotation.Nullable;

public interface OnProfileBotInputViewActionListener
{
    void saveProfileBotInputData(@Nullable String placeholder, @Nullable Object value);

    void onSubmit(String title, @Nullable Object value);

    void onProfileBotInputViewFocused();
}
