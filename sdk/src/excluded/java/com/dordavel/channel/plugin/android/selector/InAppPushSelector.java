/*
 * Joins the current in-app push message with the hide-default-push setting and passes the callback
 * the message to show, or null when nothing should be shown.
 */
package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.store.InAppPushStore;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.channel.plugin.android.store.binder.Binder2;
import com.dordavel.channel.plugin.android.store.state.BooleanState;
import com.dordavel.channel.plugin.android.store.state.State;
import com.dordavel.rx.functions.Action1;

public class InAppPushSelector {

    public static Binder bindInAppPush(Action1<Message> action) {
        State<Message> inAppPushMessageState = InAppPushStore.get().inAppPushMessage;
        BooleanState hideInAppPushState = SettingsStore.get().hideDefaultInAppPush;

        // Binder2 runs the lambda with both values together, and the binder it returns goes back
        // to the caller.
        return new Binder2<>(inAppPushMessageState, hideInAppPushState).bind((pushMessage, hideDefault) -> {
            // The hide flag masks any message, so the action gets null both when no message exists
            // and when it is hidden; for example, a message with hideDefault true still yields
            // null.
            if (pushMessage == null || hideDefault) {
                action.call(null);
            } else {
                action.call(pushMessage);
            }
        });
    }

}
