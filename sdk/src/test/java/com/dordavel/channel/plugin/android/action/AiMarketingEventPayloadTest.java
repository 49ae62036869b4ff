/*
 * Checks how AiMarketingEventPayload.of turns an event name and click type into an event type, and
 * that only a CTA click keeps its click target and target URL.
 */
package com.dordavel.channel.plugin.android.action;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AiMarketingEventPayloadTest {
    @Test
    public void onlyCtaClicksKeepTargetAndUrl() {
        // A click with a null click type still becomes CTA_CLICK and keeps both the target and the
        // URL.
        AiMarketingEventPayload cta = AiMarketingEventPayload.of("click", null, ClickTarget.BUTTON, "https://a.b");
        assertEquals(AiMarketingEventType.CTA_CLICK, cta.getEvent());
        assertEquals(ClickTarget.BUTTON, cta.getClickTarget());
        assertEquals("https://a.b", cta.getTargetUrl());

        // An impression drops the target and URL even when its click type is CTA.
        AiMarketingEventPayload impression = AiMarketingEventPayload.of("impression", ClickType.CTA, ClickTarget.LINK, "https://a.b");
        assertEquals(AiMarketingEventType.IMPRESSION, impression.getEvent());
        assertNull(impression.getClickTarget());
        assertNull(impression.getTargetUrl());

        AiMarketingEventPayload chat = AiMarketingEventPayload.of("click", ClickType.CHAT, ClickTarget.IMAGE, "https://a.b");
        assertEquals(AiMarketingEventType.CHAT_CLICK, chat.getEvent());
        assertNull(chat.getClickTarget());
        assertNull(chat.getTargetUrl());
    }
}
