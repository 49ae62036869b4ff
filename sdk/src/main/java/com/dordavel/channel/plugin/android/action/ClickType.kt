/*
 * Kind of click, CTA or chat, each with its string value.
 */
package com.dordavel.channel.plugin.android.action

enum class ClickType(val value: String) {
    CTA("cta"),
    CHAT("chat")
}
