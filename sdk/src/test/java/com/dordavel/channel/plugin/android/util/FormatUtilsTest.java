/*
 * Pins FormatUtils output: file sizes step through B, KB, MB and GB in units of 1000 with one
 * decimal place, durations in milliseconds print as m:ss or h:mm:ss and give null for null or
 * zero, and profile values are formatted by type after ChannelPlugin is initialized.
 */
package com.dordavel.channel.plugin.android.util;

import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.ChannelTestRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {
    @Rule
    public ChannelTestRule rule = new ChannelTestRule();

    @Test
    public void fileSizesUseDecimalUnitsWithInclusiveBounds() {
        // Worked bounds: 999 stays in bytes, 1000 becomes 1.0KB, 1000000 is still 1000.0KB and one
        // byte more is 1.0MB, so each upper bound is inclusive.
        assertEquals("999B", FormatUtils.formatFileSize(999));
        assertEquals("1.0KB", FormatUtils.formatFileSize(1000));
        assertEquals("1000.0KB", FormatUtils.formatFileSize(1000000));
        assertEquals("1.0MB", FormatUtils.formatFileSize(1000001));
        assertEquals("1000.0MB", FormatUtils.formatFileSize(1000000000));
        assertEquals("1.5GB", FormatUtils.formatFileSize(1500000000L));
    }

    @Test
    public void durationsShowHoursOnlyWhenThereAreAny() {
        assertNull(FormatUtils.formatDuration(null));
        // Zero is treated like null.
        assertNull(FormatUtils.formatDuration(0L));
        // 65000 ms is 65 s, or 1:05; 3725000 ms is 1 h 2 min 5 s, or 1:02:05.
        assertEquals("1:05", FormatUtils.formatDuration(65000L));
        assertEquals("1:02:05", FormatUtils.formatDuration(3725000L));
    }

    @Test
    public void profileValues() {
        // Initialization comes before any profile value is formatted.
        ChannelPlugin.initialize(rule.app(), ChannelTestRule.PLUGIN_ID);

        // A number with a + country prefix is formatted, one without it is returned unchanged,
        // whole numbers drop the .0, and null becomes an empty string.
        assertEquals("+1 415-555-2671", FormatUtils.formatUserProfile("mobileNumber", "string", "+14155552671"));
        assertEquals("4155552671", FormatUtils.formatUserProfile("mobileNumber", "string", "4155552671"));
        assertEquals("Yes", FormatUtils.formatUserProfile("agreed", "boolean", true));
        assertEquals("No", FormatUtils.formatUserProfile("agreed", "boolean", false));
        assertEquals("3", FormatUtils.formatUserProfile("score", "number", 3.0));
        assertEquals("2.5", FormatUtils.formatUserProfile("score", "number", 2.5));
        assertEquals("", FormatUtils.formatUserProfile("name", "string", null));
    }
}
