/*
 * Unit-tests the store2 state containers using a minimal Item entity keyed by id and carrying an
 * updatedAt stamp, counting listener posts made through attach. MapState must replace its whole
 * contents on set and post on each remove call, while removeByKey posts only when the key exists.
 * UpdatableMapState must keep the copy with the newer updatedAt on upsert and add, though set
 * overrides it. MessagesState must keep only the attached chat's messages and the newer createdAt
 * copy, posting events through the main looper. ExpirableEntityMapState must drop entries once
 * their time to live has passed.
 */
package com.dordavel.channel.plugin.android.store2.state;

import com.dordavel.channel.plugin.android.ChannelTestRule;
import com.dordavel.channel.plugin.android.model.entity.Entity;
import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatesTest {
    /**
     * Minimal entity: id is the map key and updatedAt the stamp the updatable state compares.
     */
    static class Item implements Entity, UpdatableEntity {
        final String id;
        final Long updatedAt;

        Item(String id, Long updatedAt) {
            this.id = id;
            this.updatedAt = updatedAt;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Long getUpdatedAt() {
            return updatedAt;
        }
    }

    /**
     * Builds a Message through Gson so that only id, chatId and createdAt are set.
     */
    private static Message message(String id, String chatId, long createdAt) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"chatId\":\"" + chatId
                + "\",\"createdAt\":" + createdAt + "}", Message.class);
    }

    @Test
    public void setReplacesTheWholeMapAndRemovalsPost() {
        MapState<String, Item> state = new MapState<>(Item::getId);
        int[] posts = new int[1];
        // A one-element array lets the lambda increment the counter.
        state.attach(map -> posts[0]++);
        Item a = new Item("a", 1L), b2 = new Item("b", 2L), c = new Item("c", 1L);

        // Worked: set {a, b@5} then set {b@2, c} leaves only b and c, b is the second call's
        // instance, and there is one post per set, so 2.
        state.set(Arrays.asList(a, new Item("b", 5L)));
        state.set(Arrays.asList(b2, c));
        assertEquals(2, state.get().size());
        assertNull(state.get("a"));
        assertSame(b2, state.get("b"));
        assertEquals(2, posts[0]);

        // Removing with an equal-keyed object returns the stored c; a missing key returns null but
        // still posts, so posts go from 2 to 4, while removeByKey on a missing key does not post
        // and on b does (5).
        assertSame(c, state.remove(new Item("c", 0L)));
        assertNull(state.remove(new Item("x", 0L)));
        assertEquals(4, posts[0]);
        state.removeByKey("x");
        assertEquals(4, posts[0]);
        state.removeByKey("b");
        assertEquals(5, posts[0]);
        assertTrue(state.get().isEmpty());
    }

    @Test
    public void updatableStateKeepsTheNewerUpdatedAt() {
        UpdatableMapState<String, Item> state = new UpdatableMapState<>(Item::getId);
        int[] posts = new int[1];
        state.attach(map -> posts[0]++);
        Item first = new Item("a", 10L);
        state.upsert(first);

        // An equal stamp (10) and an older one (9) are both rejected with false and post nothing
        // beyond the first upsert.
        assertFalse(state.upsert(new Item("a", 10L)));
        assertFalse(state.upsert(new Item("a", 9L)));
        assertEquals(1, posts[0]);
        // add follows the same rule: a@5 is ignored and b is added.
        state.add(Arrays.asList(new Item("a", 5L), new Item("b", 1L)));
        assertSame(first, state.get("a"));
        assertEquals(2, state.get().size());

        Item newer = new Item("a", 11L);
        assertTrue(state.upsert(newer));
        assertSame(newer, state.get("a"));

        Item older = new Item("a", 1L);
        // set skips the comparison, so the older copy replaces the newer one.
        state.set(Collections.singletonList(older));
        assertSame(older, state.get("a"));
    }

    @Test
    public void messagesStateKeepsItsChatAndNewerCopies() {
        MessagesState state = new MessagesState();
        List<Collection<Message>> upserts = new ArrayList<>();
        List<Collection<Message>> sets = new ArrayList<>();
        state.attachUpsertEvent(messages -> upserts.add(new ArrayList<>(messages)));
        state.attachSetterEvent(messages -> sets.add(new ArrayList<>(messages)));
        // Attaching c1 makes messages of any other chat be dropped.
        state.attachChatId("c1");

        state.add(Arrays.asList(message("m1", "c1", 10), message("o1", "c2", 10)));
        // Events are posted to the main looper, so it is idled before each check; the first add
        // into an empty state is expected to raise no upsert event.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singleton("m1"), state.get().keySet());
        assertTrue(upserts.isEmpty());

        state.set(Collections.singletonList(message("m2", "c1", 20)));
        ShadowLooper.idleMainLooper();
        assertEquals(1, sets.size());
        // The setter event carries two messages, so m1 from the earlier add remains alongside m2.
        assertEquals(2, sets.get(0).size());

        Message newer = message("m1", "c1", 30);
        // Worked: m1@30 is newer than 10 and replaces it, m2@5 is older than 20 and is ignored,
        // and o2 belongs to c2 and is dropped, so one upsert event holds only the new m1.
        state.add(Arrays.asList(newer, message("m2", "c1", 5), message("o2", "c2", 40)));
        ShadowLooper.idleMainLooper();
        assertEquals(1, upserts.size());
        assertEquals(Collections.singletonList(newer), upserts.get(0));
        assertSame(newer, state.get().get("m1"));
        assertEquals(20L, (long) state.get().get("m2").getCreatedAt());
        assertEquals(2, state.get().size());
    }

    @Test
    public void entitiesExpireAfterTheirTtl() {
        // Built with 1, and the emptying below is asserted to take at least 1000 ms.
        ExpirableEntityMapState<Item> state = new ExpirableEntityMapState<>(1);
        int[] posts = new int[1];
        state.attach(map -> posts[0]++);
        Item a = new Item("a", 1L);
        long start = System.currentTimeMillis();

        state.upsert(a);
        Item newer = new Item("a", 2L);
        state.upsert(newer);
        assertSame(newer, state.get().get("a"));
        // Two upserts make two posts; expiry is expected to make the third.
        assertEquals(2, posts[0]);

        ChannelTestRule.waitFor(() -> state.get().isEmpty());
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(3, posts[0]);
    }
}
