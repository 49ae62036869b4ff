package com.dordavel.channel.plugin.android;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ToolchainTest {
    @Test
    public void runs() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(ChannelPlugin.launch(app));
        android.util.Log.i("T", app.getString(android.support.v7.appcompat.R.string.abc_action_bar_home_description));
    }
}
