package com.dordavel.channel.example;

import android.app.Application;

import com.dordavel.channel.plugin.android.ChannelPlugin;

/**
 * The host app initializes the plugin once, when the app starts.
 */
public class ExampleApplication extends Application {
    public static final String PLUGIN_ID = "example-plugin";

    @Override
    public void onCreate() {
        super.onCreate();
        ChannelPlugin.initialize(this, PLUGIN_ID, true);
    }
}
