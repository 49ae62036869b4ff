/*
 * Chooses the event type: the exact string "impression" wins. Any other event is a chat click for
 * ClickType.CHAT and a CTA click otherwise, null included.
 */
package com.dordavel.channel.plugin.android.action

enum class AiMarketingEventType(val value: String) {
    IMPRESSION("impression"),
    CTA_CLICK("cta_click"),
    CHAT_CLICK("chat_click");

    companion object {
        fun from(event: String, clickType: ClickType?): AiMarketingEventType {
            if (event == "impression") return IMPRESSION
            return if (clickType == ClickType.CHAT) CHAT_CLICK else CTA_CLICK
        }
    }
}
