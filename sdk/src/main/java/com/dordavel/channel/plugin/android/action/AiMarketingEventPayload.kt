/*
 * Builds marketing event payloads that keep the click target and URL only for CTA clicks.
 * Impressions and chat clicks always carry null for both, whatever the caller passes.
 */
package com.dordavel.channel.plugin.android.action

class AiMarketingEventPayload private constructor(
    val event: AiMarketingEventType,
    val clickTarget: ClickTarget?,
    val targetUrl: String?
) {
    companion object {
        @JvmStatic
        fun of(
            event: String,
            clickType: ClickType?,
            clickTarget: ClickTarget?,
            targetUrl: String?
        ): AiMarketingEventPayload {
            val eventType = AiMarketingEventType.from(event, clickType)
            return if (eventType == AiMarketingEventType.CTA_CLICK) {
                AiMarketingEventPayload(eventType, clickTarget, targetUrl)
            } else {
                AiMarketingEventPayload(eventType, null, null)
            }
        }
    }
}
