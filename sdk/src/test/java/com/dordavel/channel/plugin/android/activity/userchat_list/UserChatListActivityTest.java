/*
 * Tests UserChatListActivity under Robolectric against the ChannelTestRule server: listing,
 * sorting and opening chats, deleting in edit mode, live socket updates, the reconnect bar, and a
 * chat id stored for a push. launch goes through ChannelPlugin.launch and builds the list from the
 * intent it started. Rows are read through the RecyclerView's holders once waitForRows sees the
 * refresh finished and the expected number of rows both in the adapter and on screen.
 */
package com.dordavel.channel.plugin.android.activity.userchat_list;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.ChannelTestRule;
import com.dordavel.channel.plugin.android.CheckIn;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.chat.ChatActivity;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.socket.SocketManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserChatListActivityTest {
    @Rule
    public ChannelTestRule rule = new ChannelTestRule();

    @Test
    public void launchListsTheServersChatsNewestFirstAndOpensThem() throws Exception {
        rule.checkIn(CheckIn.create().withUserId("list-user"));
        String older = ChannelTestRule.createChat();
        ChannelTestRule.createChat();
        // The short sleep puts the older chat's reply after the second chat in time, so the
        // replied chat must sort first.
        Thread.sleep(5);
        rule.server().postManagerMessage(older, "Hi there");

        Activity activity = launch().get();
        waitForRows(activity, 2);
        // Row 0 is the replied chat, showing the Support name, the reply text, one unread and a
        // time.
        assertEquals("Support", text(activity, 0, R.id.ch_textUserChatName));
        assertEquals("Hi there", text(activity, 0, R.id.ch_textUserChatMessage));
        assertEquals("1", text(activity, 0, R.id.ch_textUserChatUnread));
        assertFalse(text(activity, 0, R.id.ch_textUserChatTime).isEmpty());
        // The other chat has no reply, so it shows Channel and hides its unread count.
        assertEquals("Channel", text(activity, 1, R.id.ch_textUserChatName));
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.ch_textUserChatUnread).getVisibility());

        // Opening a row starts ChatActivity for a result, with that chat's id and REQUEST_CHAT.
        row(activity, 0).performClick();
        ShadowActivity.IntentForResult chat = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChatActivity.class.getName(), chat.intent.getComponent().getClassName());
        assertEquals(older, chat.intent.getStringExtra(Const.EXTRA_CHAT_ID));
        assertEquals(Const.REQUEST_CHAT, chat.requestCode);

        // The new-chat action starts ChatActivity with no chat id.
        activity.findViewById(R.id.ch_actionUserChatListNew).performClick();
        Intent newChat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), newChat.getComponent().getClassName());
        assertFalse(newChat.hasExtra(Const.EXTRA_CHAT_ID));

        activity.findViewById(R.id.ch_actionUserChatListClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editModeDeletesTheCheckedChats() {
        rule.checkIn(CheckIn.create().withUserId("edit-user"));
        String kept = ChannelTestRule.createChat();
        String dropped = ChannelTestRule.createChat();
        rule.server().postManagerMessage(kept, "keep");
        // The dropped chat gets its reply last, so it is row 0, the row checked below.
        rule.server().postManagerMessage(dropped, "drop");
        Activity activity = launch().get();
        waitForRows(activity, 2);
        View delete = activity.findViewById(R.id.ch_actionUserChatListDelete);

        // Edit mode shows each row's check box, and delete stays disabled until a row is checked.
        activity.findViewById(R.id.ch_actionUserChatListEdit).performClick();
        ChannelTestRule.waitFor(() -> list(activity).findViewHolderForAdapterPosition(0) != null
                && row(activity, 0).findViewById(R.id.ch_checkUserChat).getVisibility() == View.VISIBLE);
        assertFalse(delete.isEnabled());
        row(activity, 0).performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();

        // After the delete, the delete action is hidden and the refreshed list holds one row.
        ChannelTestRule.waitFor(() -> delete.getVisibility() == View.GONE && !refreshing(activity)
                && list(activity).getAdapter().getItemCount() == 1);
        waitForRows(activity, 1);
        assertEquals("keep", text(activity, 0, R.id.ch_textUserChatMessage));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.ch_checkUserChat).getVisibility());
        // The server's own list confirms that only the kept chat is left.
        List<UserChat> left = ChannelPlugin.getApi().getUserChats("updatedAt", "DESC", 50).toBlocking().first().getUserChats();
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).getId());
    }

    @Test
    public void socketChangesReachTheRows() {
        rule.checkIn(CheckIn.create().withUserId("live-user"));
        String chatId = ChannelTestRule.createChat();
        ChannelTestRule.waitFor(SocketManager::isReady);
        Activity activity = launch().get();
        waitForRows(activity, 1);

        // A reply arriving over the socket updates the row's text, unread count and name without a
        // manual refresh.
        rule.server().postManagerMessage(chatId, "Live reply");
        ChannelTestRule.waitFor(() -> "Live reply".equals(text(activity, 0, R.id.ch_textUserChatMessage))
                && "1".equals(text(activity, 0, R.id.ch_textUserChatUnread))
                && "Support".equals(text(activity, 0, R.id.ch_textUserChatName)));

        // A chat made through the API appears as a row, and removing it takes the row away again.
        String created = ChannelTestRule.createChat();
        waitForRows(activity, 2);
        ChannelPlugin.getApi().removeUserChat(created).toBlocking().subscribe();
        waitForRows(activity, 1);
        assertEquals("Live reply", text(activity, 0, R.id.ch_textUserChatMessage));
    }

    @Test
    public void aDroppedSocketShowsTheReconnectBarUntilReady() {
        rule.checkIn(CheckIn.create());
        ChannelTestRule.waitFor(SocketManager::isReady);
        Activity activity = launch().get();
        View bar = activity.findViewById(R.id.ch_textUserChatListReconnect);
        assertEquals(View.GONE, bar.getVisibility());

        // Dropping the socket shows the bar, which hides again once the socket reconnects by
        // itself.
        rule.server().disconnectClients();
        ChannelTestRule.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        ChannelTestRule.waitFor(() -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void aChatAPushStoredOpensOnCreateAndOnResume() {
        rule.checkIn(CheckIn.create());
        String chatId = ChannelTestRule.createChat();
        // A stored push chat id makes the list open that chat when it is created and clear the id,
        // starting nothing else.
        PrefSupervisor.setPushChatId(rule.app(), chatId);

        ActivityController<UserChatListActivity> controller = launch();
        Intent chat = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(chatId, chat.getStringExtra(Const.EXTRA_CHAT_ID));
        assertNull(PrefSupervisor.getPushChatId(rule.app()));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // After the chat returns, a newly stored id is opened again on resume.
        shadowOf(controller.get()).receiveResult(chat, Activity.RESULT_CANCELED, null);
        PrefSupervisor.setPushChatId(rule.app(), chatId);
        controller.pause().resume();
        assertEquals(chatId, shadowOf(controller.get()).getNextStartedActivity().getStringExtra(Const.EXTRA_CHAT_ID));
    }

    private ActivityController<UserChatListActivity> launch() {
        // launch must succeed and start an activity from the application, and that intent is used
        // to build the list.
        assertTrue(ChannelPlugin.launch(rule.app()));
        Intent intent = shadowOf(rule.app()).getNextStartedActivity();
        return Robolectric.buildActivity(UserChatListActivity.class, intent).setup();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.ch_recyclerUserChatList);
    }

    private static boolean refreshing(Activity activity) {
        return ((SwipeRefreshLayout) activity.findViewById(R.id.ch_swipeUserChatList)).isRefreshing();
    }

    private static void waitForRows(Activity activity, int count) {
        // Counting laid-out children as well as adapter items makes sure each row has a holder
        // before row reads it.
        ChannelTestRule.waitFor(() -> !refreshing(activity) && list(activity).getAdapter().getItemCount() == count
                && list(activity).getChildCount() == count);
    }

    private static View row(Activity activity, int position) {
        // There is no scrolling here, so the position must already be laid out, as waitForRows
        // ensures.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }
}
