/*
 * Profile-bot callbacks: save an input's name, placeholder and value, turn focus on or off, and
 * update a profile answer by question id with an optional invalid value.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.viewholder;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.model.ProfileBotMessageItem;

public interface OnProfileBotActionListener
{
    void saveProfileBotInputData(@Nullable String name, @Nullable String placeholder, @Nullable Object value);

    void requestProfileBotInputFocus(@Nullable String value, boolean hasFocus);

    void onUpdateProfile(ProfileBotMessageItem profileBotMessageItem, String questionId, @Nullable Object invalidValue);
}
