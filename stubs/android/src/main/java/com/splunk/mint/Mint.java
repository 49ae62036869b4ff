// Stand-in for Splunk Mint (bug tracking), which no registry serves; see the README.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Splunk Mint's bug tracking, which no registry serves: it keeps one session and its
 * extra data in memory and logs what it is asked to do; nothing is sent anywhere.
 */
public class Mint {
    private static final String TAG = "Mint";
    private static final Map<String, String> extraData = new HashMap<>();
    private static String apiKey;
    private static boolean networkMonitoring = true;

    public static synchronized void disableNetworkMonitoring() {
        networkMonitoring = false;
    }

    public static synchronized void initAndStartSession(Context context, String key) {
        apiKey = key;
        Log.i(TAG, "session started for " + context.getPackageName() + ", network monitoring " + networkMonitoring);
    }

    public static synchronized void addExtraData(String key, String value) {
        extraData.put(key, value);
    }

    public static synchronized void clearExtraData() {
        extraData.clear();
    }

    public static synchronized void closeSession(Context context) {
        apiKey = null;
        Log.i(TAG, "session closed for " + context.getPackageName());
    }

    public static synchronized void flush() {
        Log.i(TAG, "flushed, session " + (apiKey != null ? "open" : "closed") + ", extra data " + extraData);
    }
}
