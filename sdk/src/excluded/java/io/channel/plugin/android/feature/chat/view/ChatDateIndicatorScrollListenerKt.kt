/*
 * Maps a chat list item to the timestamp that the date indicator displays.
 */
@file:JvmName("ChatDateIndicatorScrollListenerKt")

package io.channel.plugin.android.feature.chat.view

import com.dordavel.channel.plugin.android.activity.chat.model.ChatLanguageChangeLogItem
import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem
import com.dordavel.channel.plugin.android.activity.chat.model.MessageItem
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem

/**
 * Any other item type gives null, and ChatLanguageChangeLogItem yields its primaryKey in place of
 * a createdAt.
 */
internal fun createdAtOrNull(item: MessageItem): Long? = when (item) {
    is ChatMessageItem -> item.createdAt
    is SendItem -> item.createdAt
    is ChatLanguageChangeLogItem -> item.primaryKey
    else -> null
}
