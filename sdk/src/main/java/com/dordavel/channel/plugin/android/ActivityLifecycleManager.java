/*
 * Tracks whether any of the app's activities is in the started state, for the whole application,
 * since ChannelPlugin registers it on the Application. When the started count goes from zero to
 * one it posts APP_STARTED and connects the socket; when it falls back to zero it disconnects the
 * socket and posts APP_STOPPED. Separately, ChannelStore is told whether the chat list activity
 * exists, from its creation until its destruction.
 */
package com.dordavel.channel.plugin.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dordavel.channel.plugin.android.activity.userchat_list.UserChatListActivity;
import com.dordavel.channel.plugin.android.enumerate.Command;
import com.dordavel.channel.plugin.android.event.CommandBus;
import com.dordavel.channel.plugin.android.event.RxBus;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.util.L;

public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities started and not yet stopped. Example: A starts (1), B starts (2), A
     * stops (1), and no event fires until B also stops.
     */
    private int running = 0;
    public ActivityLifecycleManager() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        L.d("onStart: "+activity.getClass().getSimpleName());
        if(activity instanceof UserChatListActivity) {
            ChannelStore.setMainRunning(true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        L.d("Started: "+activity.getClass().getSimpleName() + " " + running + " -> " + (running + 1));
        if(++running == 1) {
            RxBus.post(new CommandBus(Command.APP_STARTED));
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
        L.d("Stopped: "+activity.getClass().getSimpleName() + " " + running + " -> " + (running - 1));
        // Only the stop that brings the count to zero tears down, and the socket is disconnected
        // before APP_STOPPED is posted.
        if(--running == 0) {
            // App stopped
            SocketManager.disconnect();
            RxBus.post(new CommandBus(Command.APP_STOPPED));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        L.d("onDestroy: "+activity.getClass().getSimpleName());
        if(activity instanceof UserChatListActivity) {
            ChannelStore.setMainRunning(false);
        }
    }
}
