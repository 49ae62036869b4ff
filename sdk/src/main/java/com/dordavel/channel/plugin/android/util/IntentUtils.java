package com.dordavel.channel.plugin.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds and starts an intent for the next screen: IntentUtils.setNextActivity(c, A.class)
 * .putExtra(...).startActivity().
 */
public class IntentUtils {
    private final Context context;
    private final Intent intent;

    private IntentUtils(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public static IntentUtils setNextActivity(Context context, Class<? extends Activity> activityClass) {
        return new IntentUtils(context, new Intent(context, activityClass));
    }

    public IntentUtils putExtra(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    /**
     * Outside an activity the screen starts in a new task, as Android requires.
     */
    public void startActivity() {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startActivityForResult(int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
