package com.dordavel.channel.plugin.android;

import com.dordavel.channel.plugin.android.socket.SocketManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChannelPluginTest {
    @Rule
    public ChannelTestRule rule = new ChannelTestRule();

    @Test
    public void checkInStoresTheGuestAndGetsTheSocketReady() {
        rule.checkIn(CheckIn.create().withUserId("u-1").withName("Kim"));

        assertTrue(ChannelPlugin.isCheckedIn());
        assertEquals("user", ChannelStore.getPersonType());
        ChannelTestRule.waitFor(SocketManager::isReady);
    }
}
