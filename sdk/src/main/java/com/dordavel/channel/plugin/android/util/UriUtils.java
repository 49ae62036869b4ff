/*
 * Small URL helpers: the server base address, a case-insensitive check for intent: URLs, and
 * opening the browser_fallback_url extra of an already parsed intent.
 */
package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.network.ServiceFactory;

import java.util.Locale;

public class UriUtils {
    private static final String INTENT_URI_PREFIX = "intent:";

    /**
     * Base address of the channel's uploaded assets: the server the SDK uses.
     */
    public static String getCloudFrontUrl() {
        return ServiceFactory.getServerUrl();
    }

    public static boolean isIntentUri(@Nullable String url) {
        // The prefix is compared after lowercasing, so INTENT: also matches.
        return url != null && url.toLowerCase(Locale.US).startsWith(INTENT_URI_PREFIX);
    }

    // fallback url extra of the intent scheme
    private static final String FALLBACK_URL_EXTRA = "browser_fallback_url";

    /**
     * Returns true only when a view activity for the fallback URL was started. Null arguments, a
     * missing extra, or any exception from startActivity, such as no app to handle it, give false.
     */
    public static boolean doFallBack(@Nullable Context context, @Nullable Intent parsedIntent) {
        if (context == null || parsedIntent == null) {
            return false;
        }

        String url = parsedIntent.getStringExtra(FALLBACK_URL_EXTRA);

        if (url != null) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch(Exception ex) {
                return false;
            }
        }

        return false;
    }
}
