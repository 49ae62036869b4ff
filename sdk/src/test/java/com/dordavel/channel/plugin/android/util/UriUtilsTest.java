/*
 * Checks that UriUtils recognises intent: URIs regardless of letter case and rejects null, and
 * that doFallBack opens an intent's browser fallback URL with ACTION_VIEW, returning false and
 * starting nothing when there is no fallback or no activity.
 */
package com.dordavel.channel.plugin.android.util;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {
    @Test
    public void intentUrisAreRecognisedWhateverTheCase() {
        // The uppercase scheme is accepted; "intent:" inside a path is not, and null is rejected.
        assertTrue(UriUtils.isIntentUri("INTENT://scan/#Intent;scheme=zxing;end"));
        assertFalse(UriUtils.isIntentUri("https://example.com/intent:"));
        assertFalse(UriUtils.isIntentUri(null));
    }

    @Test
    public void fallBackOpensTheFallbackUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The fallback URL is percent-encoded inside the intent string, and parseUri stores it
        // decoded as a string extra.
        Intent parsed = Intent.parseUri("intent://scan/#Intent;scheme=zxing;"
                + "S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fapp;end", Intent.URI_INTENT_SCHEME);

        assertTrue(UriUtils.doFallBack(activity, parsed));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/app", started.getDataString());

        Intent withoutFallback = Intent.parseUri("intent://scan/#Intent;scheme=zxing;end", Intent.URI_INTENT_SCHEME);
        // Neither false case may start an activity, which the final null check confirms.
        assertFalse(UriUtils.doFallBack(activity, withoutFallback));
        assertFalse(UriUtils.doFallBack(null, parsed));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
