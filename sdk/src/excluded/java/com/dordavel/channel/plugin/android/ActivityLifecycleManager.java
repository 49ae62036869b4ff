/*
 * Counts the app's activities that are started but not yet stopped, and uses that count to open
 * the socket when the first one starts and close it when the last one stops. Separately, it tells
 * ChannelStore whether the chat list screen exists, from its create callback to its destroy
 * callback. The count only stays in step if these callbacks are registered before any activity
 * starts, because a stop without a matching start pushes it below zero.
 */
package com.dordavel.channel.plugin.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dordavel.channel.plugin.android.activity.userchat_list.UserChatListActivity;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.util.L;

public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * running이 0보다 크면 foreground
     * 0이면 모두 백그라운드 상태
     */
    private int running = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        L.i("onStart: " + activity.getClass().getSimpleName());
        // The main-running flag follows create and destroy, not start and stop, so it stays true
        // while the chat list sits in the background.
        if (activity instanceof UserChatListActivity)
            ChannelStore.setMainRunning(true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        L.d("Started: " + activity.getClass().getSimpleName() + " " + running + " -> " + (running + 1));
        // The pre-increment compares the new count, so only the step from 0 to 1 connects; a
        // second activity starting on top of the first moves the count from 1 to 2 and leaves the
        // socket alone.
        if (++running == 1) {
            SocketManager.connect();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        L.d("Stopped: " + activity.getClass().getSimpleName() + " " + running + " -> " + (running - 1));

        // Only the step from 1 to 0 disconnects; when the next activity starts before the previous
        // one stops, the count goes 1, 2, 1 and the socket stays open.
        if (--running == 0) {
            SocketManager.disconnect();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        L.i("onDestroy: " + activity.getClass().getSimpleName());
        if (activity instanceof UserChatListActivity)
            ChannelStore.setMainRunning(false);
    }
}
