/*
 * Plain JUnit tests of BlockListUtils. Levels go up by one and are capped at 4. Bullet markers
 * repeat every three levels, and negative levels use the first marker. Only text, bullets and
 * orderedList blocks count as list children. A bullets block with no blocks field or an empty one
 * counts as an empty list.
 */
package io.channel.plugin.android.util;

import com.dordavel.channel.plugin.android.model.rest.Block;
import com.dordavel.com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BlockListUtilsTest {
    /**
     * Each block is parsed from a JSON literal, so a test can leave out the type or blocks fields
     * entirely.
     */
    private static Block block(String json) {
        return new Gson().fromJson(json, Block.class);
    }

    @Test
    public void nextLevelStopsAtFour() {
        assertEquals(1, BlockListUtils.nextLevel(0));
        assertEquals(4, BlockListUtils.nextLevel(3));
        // A level already at the cap stays at 4 instead of growing.
        assertEquals(4, BlockListUtils.nextLevel(4));
    }

    @Test
    public void bulletMarkersCycleAndNegativeLevelsUseTheFirst() {
        assertEquals("\u2022", BlockListUtils.bulletMarker(0));
        assertEquals("\u25E6", BlockListUtils.bulletMarker(1));
        assertEquals("\u25AA", BlockListUtils.bulletMarker(2));
        // Level 3 wraps back to the level 0 marker, so markers repeat with a period of three.
        assertEquals("\u2022", BlockListUtils.bulletMarker(3));
        assertEquals("\u2022", BlockListUtils.bulletMarker(-2));
    }

    @Test
    public void listChildrenAndEmptyLists() {
        assertTrue(BlockListUtils.isAllowedListChild(block("{\"type\":\"text\"}")));
        assertTrue(BlockListUtils.isAllowedListChild(block("{\"type\":\"bullets\"}")));
        assertTrue(BlockListUtils.isAllowedListChild(block("{\"type\":\"orderedList\"}")));
        assertFalse(BlockListUtils.isAllowedListChild(block("{\"type\":\"code\"}")));
        // A block with no type and a null block are both rejected without throwing.
        assertFalse(BlockListUtils.isAllowedListChild(block("{}")));
        assertFalse(BlockListUtils.isAllowedListChild(null));

        // A missing blocks field counts as empty, the same as [].
        assertTrue(BlockListUtils.isEmptyList(block("{\"type\":\"bullets\"}")));
        assertTrue(BlockListUtils.isEmptyList(block("{\"type\":\"bullets\",\"blocks\":[]}")));
        assertFalse(BlockListUtils.isEmptyList(block("{\"type\":\"bullets\",\"blocks\":[{\"type\":\"text\"}]}")));
    }
}
