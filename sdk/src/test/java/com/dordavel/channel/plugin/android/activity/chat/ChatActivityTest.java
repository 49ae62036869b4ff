/*
 * Drives ChatActivity under Robolectric against the ChannelServer that ChannelTestRule starts. The
 * tests cover a first message creating a chat, text and pictures arriving in order, failed sends,
 * the mobile-number prompt, paging and reconnects, and the new-message toast. Most tests check in
 * and make a chat through chatWithReplies, then call open, which waits for the socket room join
 * and the first page. The helpers read the activity only through its RecyclerView: messages and
 * failed filter the adapter's items by type, and row scrolls to a position and binds it.
 * Server-side checks go through serverMessages, the REST list with the newest message first.
 */
package com.dordavel.channel.plugin.android.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.ChannelStore;
import com.dordavel.channel.plugin.android.ChannelTestRule;
import com.dordavel.channel.plugin.android.CheckIn;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.MessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendingMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.UserInfoItem;
import com.dordavel.channel.plugin.android.enumerate.Command;
import com.dordavel.channel.plugin.android.event.CommandBus;
import com.dordavel.channel.plugin.android.event.RxBus;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Veil;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;
import com.dordavel.channel.plugin.android.network.ServiceFactory;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.util.CountryUtils;
import com.dordavel.channel.plugin.android.util.FormatUtils;
import com.dordavel.rx.Subscription;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dordavel.channel.plugin.android.ChannelTestRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Rule
    public ChannelTestRule rule = new ChannelTestRule();

    @Test
    public void firstMessageCreatesTheChatAndTheOpenChatLoadsSendsAndGetsReplies() throws Exception {
        rule.checkIn(CheckIn.create());
        // Waits for the socket before any chat opens, because later steps rely on replies arriving
        // live.
        waitFor(SocketManager::isReady);

        // Built without a chat id, the activity has no chat yet; sending the first text creates
        // one, and its id is then read back from the message.
        ActivityController<ChatActivity> created = Robolectric.buildActivity(ChatActivity.class,
                new Intent(rule.app(), ChatActivity.class)).setup();
        type(created.get(), "Hello");
        waitFor(() -> messages(created.get()).size() == 1);
        String chatId = messages(created.get()).get(0).getChatId();
        assertEquals("Hello", serverMessages(chatId).get(0).getMessage());
        // The first activity is torn down before the same chat is opened again by id.
        created.pause().stop().destroy();

        ChatActivity chat = open(chatId);
        assertEquals("Hello", messages(chat).get(0).getMessage());
        rule.server().postManagerMessage(chatId, "See https://example.com");
        waitFor(() -> messages(chat).size() == 2);
        // With the chat open the reply counts as read, so the server's alert count for the session
        // falls to zero.
        waitFor(() -> ChannelPlugin.getApi().getUserChat(chatId).toBlocking().first().getSession().getAlert() == 0);
        waitFor(() -> "Support".equals(((TextView) chat.findViewById(R.id.ch_chatTitle)).getText().toString()));
        // The reply's row is found by the index of a ChatMessageItem built around it, and clicking
        // its web-page preview must start a VIEW intent for the link in the text.
        row(chat, adapter(chat).getIndex(new ChatMessageItem(messages(chat).get(1)))).findViewById(R.id.ch_chatItemWebPage).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://example.com", viewer.getDataString());

        // The picked photo becomes the third message; index 0 of serverMessages is the newest, so
        // the server's latest message must be the photo.
        pick(chat, new Intent().putParcelableArrayListExtra(Const.PHOTO_INTENT_KEY, photos("photo.png")));
        waitFor(() -> messages(chat).size() == 3 && messages(chat).get(2).getFile() != null);
        assertTrue(messages(chat).get(2).getFile().isImage());
        assertEquals("photo.png", serverMessages(chatId).get(0).getFile().getName());
    }

    @Test
    public void picturesAndTextsReachTheServerInTheOrderTheyWereSent() throws Exception {
        String chatId = chatWithReplies(0);
        ChatActivity chat = open(chatId);
        // Four pictures are picked and four texts typed straight after, with no wait in between,
        // so the sends have to queue.
        pick(chat, new Intent().putParcelableArrayListExtra(Const.PHOTO_INTENT_KEY, photos("1.png", "2.png", "3.png", "4.png")));
        for (int i = 1; i <= 4; i++) {
            type(chat, "Burst " + i);
        }
        // An empty ChatManager item list for the chat means every queued send has finished.
        waitFor(() -> ChatManager.get().getItems(chatId).isEmpty());
        List<String> sent = new ArrayList<>();
        for (Message message : serverMessages(chatId)) {
            // serverMessages is newest first, so inserting each entry at the front rebuilds send
            // order: [Burst 4, ..., 1.png] becomes [1.png, ..., Burst 4]. All eight fit in its
            // page of 30.
            sent.add(0, message.getFile() != null ? message.getFile().getName() : message.getMessage());
        }
        assertEquals(Arrays.asList("1.png", "2.png", "3.png", "4.png", "Burst 1", "Burst 2", "Burst 3", "Burst 4"), sent);
    }

    @Test
    public void picturesReturnedAsPathsAreSent() throws Exception {
        String chatId = chatWithReplies(0);
        ChatActivity chat = open(chatId);
        // Here the picker's result holds plain file paths under EXTRA_FILE_PATH instead of
        // PhotoItems; the same file must still be sent as path.png.
        ArrayList<String> paths = new ArrayList<>();
        for (PhotoItem photo : photos("path.png")) {
            paths.add(photo.getPath());
        }
        pick(chat, new Intent().putStringArrayListExtra(Const.EXTRA_FILE_PATH, paths));
        waitFor(() -> messages(chat).size() == 1 && messages(chat).get(0).getFile() != null);
        assertEquals("path.png", messages(chat).get(0).getFile().getName());
    }

    @Test
    public void theMobileNumberGivenInAChatIsKeptOnTheGuest() {
        String chatId = chatWithReplies(0);
        ChatActivity chat = open(chatId);

        // The guest, a veil, has no mobile number: the item asks for it and sends it as a text.
        View info = row(chat, adapter(chat).getIndex(new UserInfoItem(0, 0)));
        ((EditText) info.findViewById(R.id.ch_chatUserInfoNumber)).setText("555 123 4567");
        info.findViewById(R.id.ch_chatUserInfoSubmit).performClick();
        // The expected number is a plus sign, the default country code and the typed digits
        // without spaces; with a code of 1 it reads +15551234567.
        String mobileNumber = "+" + CountryUtils.getDefaultCountryCodeInt() + "5551234567";
        String text = FormatUtils.formatUserProfile("mobileNumber", null, mobileNumber);
        // The prompt sends the number as a formatted profile text, which comes back as the chat's
        // only message.
        waitFor(() -> messages(chat).size() == 1 && text.equals(messages(chat).get(0).getMessage()));
        // An index of -1 means the prompt has left the list once the number was given.
        assertEquals(-1, adapter(chat).getIndex(new UserInfoItem(0, 0)));
        // The guest's profile gets the number later than the message, so this step waits for it.
        waitFor(() -> ((Veil) ChannelStore.getGuest()).getProfileValue("mobileNumber") != null);

        // A new chat for the same guest must not ask for the number again.
        ChatActivity other = Robolectric.buildActivity(ChatActivity.class, new Intent(rule.app(), ChatActivity.class)).setup().get();
        assertEquals(-1, adapter(other).getIndex(new UserInfoItem(0, 0)));

        // The number must still be on the guest after a check-out and a fresh check-in.
        ChannelPlugin.checkOut();
        rule.checkIn(CheckIn.create());
        assertEquals(mobileNumber, ((Veil) ChannelStore.getGuest()).getProfileValue("mobileNumber"));
    }

    @Test
    public void olderPagesLoadAtTheTopUntilTheFirstAndNewerOnesAfterAReconnectWithoutDoubles() {
        String chatId = chatWithReplies(35);
        ChatActivity chat = open(chatId);
        // With 35 replies the first page holds 30, replies 5 to 34 with the oldest at the top, so
        // index 29 is reply 34.
        assertEquals(30, messages(chat).size());
        assertEquals("reply 34", messages(chat).get(29).getMessage());

        // Scrolling to the top loads the remaining five older replies, giving all 35 in order with
        // none repeated.
        list(chat).scrollToPosition(0);
        waitFor(() -> messages(chat).size() == 35);
        assertOrderedOnce(messages(chat), 35);
        // A second scroll to the top must load nothing more, because the first message has been
        // reached.
        list(chat).scrollToPosition(0);
        idle();
        assertEquals(35, messages(chat).size());

        // Dropping the socket shows the reconnect bar; a reply posted while it shows must be
        // fetched after the reconnect and added once, at the end.
        rule.server().disconnectClients();
        waitFor(() -> chat.findViewById(R.id.ch_chatReconnect).getVisibility() == View.VISIBLE);
        rule.server().postManagerMessage(chatId, "while away");
        waitFor(() -> chat.findViewById(R.id.ch_chatReconnect).getVisibility() == View.GONE
                && messages(chat).size() == 36);
        assertOrderedOnce(messages(chat), 36);
        assertEquals("while away", messages(chat).get(35).getMessage());
    }

    @Test
    public void aFailedSendStaysUntilResentOrRemoved() throws Exception {
        String chatId = chatWithReplies(0);
        ChatActivity chat = open(chatId);
        String server = System.getProperty(ServiceFactory.SERVER_URL_PROPERTY);
        try {
            // Both texts fail against the closed port and stay in the list as failed sending
            // items.
            useServer("http://127.0.0.1:1");
            type(chat, "first");
            type(chat, "second");
            waitFor(() -> failed(chat).size() == 2);
        } finally {
            // The finally block restores the real address even if the wait times out, so later
            // steps and later tests still reach the server.
            useServer(server);
        }
        // The second item is kept as an object because resending the first shifts the indexes that
        // failed returns.
        SendingMessageItem second = failed(chat).get(1);

        // Tapping a failed row opens a dialog, and its positive button resends, turning the item
        // into a sent message.
        row(chat, adapter(chat).getIndex(failed(chat).get(0))).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> messages(chat).size() == 1 && failed(chat).size() == 1);
        assertEquals("first", messages(chat).get(0).getMessage());

        // The negative button removes the second item: it leaves the adapter and ChatManager, and
        // the server holds only the first text.
        row(chat, adapter(chat).getIndex(second)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(-1, adapter(chat).getIndex(second));
        assertTrue(ChatManager.get().getItems(chatId).isEmpty());
        assertEquals(1, serverMessages(chatId).size());
    }

    @Test
    public void aReplyShowsTheNewMessageToastOnlyWhenTheListIsNotAtTheBottom() {
        // Twenty replies give the list room to scroll away from the bottom.
        String chatId = chatWithReplies(20);
        ChatActivity chat = open(chatId);
        View toast = chat.findViewById(R.id.ch_chatNewToast);

        rule.server().postManagerMessage(chatId, "seen");
        waitFor(() -> messages(chat).size() == 21);
        idle();
        assertEquals(View.GONE, toast.getVisibility());
        // canScrollVertically(1) returning false confirms the list is at the bottom, where a new
        // reply shows no toast.
        assertFalse(list(chat).canScrollVertically(1));

        list(chat).scrollToPosition(0);
        idle();
        // Once the list is away from the bottom, the next reply shows the toast.
        rule.server().postManagerMessage(chatId, "unseen");
        waitFor(() -> messages(chat).size() == 22);
        idle();
        assertEquals(View.VISIBLE, toast.getVisibility());

        // Tapping the toast hides it and brings the list back to the bottom.
        toast.performClick();
        idle();
        assertEquals(View.GONE, toast.getVisibility());
        assertFalse(list(chat).canScrollVertically(1));
    }

    /**
     * Checks in a new guest, waits for the socket, makes a chat on the server and posts count
     * manager replies, then returns the chat id.
     */
    private String chatWithReplies(int count) {
        rule.checkIn(CheckIn.create());
        waitFor(SocketManager::isReady);
        String chatId = ChannelTestRule.createChat();
        for (int i = 0; i < count; i++) {
            rule.server().postManagerMessage(chatId, "reply " + i);
            // one at a time, as a desk answers: the app takes each reply's events in turn
            final int unread = i + 1;
            // The unread count rises by one per reply, so after reply i it is i + 1.
            waitFor(() -> ChannelStore.getUnreadCount() == unread);
        }
        return chatId;
    }

    /**
     * Opens the chat and waits until it has joined the chat's room and loaded the newest page.
     */
    private ChatActivity open(String chatId) {
        // The subscription is made before the activity is built so a JOINED event sent during
        // setup is not missed; a one-element array lets the lambda set the flag.
        final boolean[] joined = new boolean[1];
        Subscription subscription = RxBus.observable().ofType(CommandBus.class)
                .filter(bus -> bus.getCommand() == Command.JOINED && chatId.equals(bus.getObject()))
                .subscribe(bus -> joined[0] = true);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(rule.app(), ChatActivity.class).putExtra(Const.EXTRA_CHAT_ID, chatId)).setup().get();
        // A hidden progress view marks the end of the first page load, and both conditions must
        // hold before the chat is returned.
        waitFor(() -> joined[0] && chat.findViewById(R.id.ch_chatProgress).getVisibility() == View.GONE);
        // Unsubscribing keeps the listener from outliving this call.
        subscription.unsubscribe();
        // A short idle lets pending layout finish so rows can be found.
        idle();
        return chat;
    }

    /**
     * Image files in the app's cache, as the picker's done button returns them.
     */
    private ArrayList<PhotoItem> photos(String... names) throws Exception {
        // Each file is written to the cache directory and wrapped in a PhotoItem whose id is its
        // position plus one, so the first id is 1.
        ArrayList<PhotoItem> photos = new ArrayList<>();
        for (String name : names) {
            java.io.File photo = new java.io.File(rule.app().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[]{1, 2, 3});
            }
            photos.add(new PhotoItem(photos.size() + 1, name, Uri.fromFile(photo), 3, 0));
        }
        return photos;
    }

    /**
     * Opens the photo picker from the chat and hands the chat the picker's result.
     */
    private static void pick(ChatActivity chat, Intent result) {
        chat.findViewById(R.id.ch_chatPhoto).performClick();
        // The click must start the picker for a result; the intent Robolectric recorded is then
        // answered with PHOTO_RESULT_CODE and the given data.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("com.dordavel.channel.plugin.android.activity.photo_picker.PhotoPickerActivity", picker.getComponent().getClassName());
        shadowOf(chat).receiveResult(picker, Const.PHOTO_RESULT_CODE, result);
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.ch_chatInput)).setText(text);
        // Sends the text as a user would: fill the input, then tap send.
        chat.findViewById(R.id.ch_chatSend).performClick();
    }

    /**
     * Points the REST client at another address (a closed port stops the network).
     */
    private static void useServer(String url) throws Exception {
        System.setProperty(ServiceFactory.SERVER_URL_PROPERTY, url);
        // Clearing channelApi drops the client already built, so the next one is made against the
        // new address.
        ChannelTestRule.setStatic(ChannelPlugin.class, "channelApi", null);
    }

    private static List<Message> serverMessages(String chatId) {
        // Asks for up to 30 messages, newest first, blocking until the first answer arrives.
        return ChannelPlugin.getApi().getMessages(chatId, null, 30, "DESC").toBlocking().first().getMessages();
    }

    private static void idle() {
        // Runs the main looper through 100 ms of its clock, so posts delayed within that span also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static RecyclerView list(ChatActivity chat) {
        return chat.findViewById(R.id.ch_chatList);
    }

    private static ChatAdapter adapter(ChatActivity chat) {
        return (ChatAdapter) list(chat).getAdapter();
    }

    /**
     * Scrolling and idling bind the row's holder, and the assert fails if it is still not laid
     * out.
     */
    private static View row(ChatActivity chat, int position) {
        list(chat).scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list(chat).findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    /**
     * Keeps only ChatMessageItems, in adapter order, skipping sending, failed and other items.
     */
    private static List<Message> messages(ChatActivity chat) {
        List<Message> result = new ArrayList<>();
        for (int i = 0; i < adapter(chat).getItemCount(); i++) {
            MessageItem item = adapter(chat).getItem(i);
            if (item instanceof ChatMessageItem) {
                result.add(((ChatMessageItem) item).getMessage());
            }
        }
        return result;
    }

    /**
     * Keeps only SendingMessageItems marked failed, in adapter order.
     */
    private static List<SendingMessageItem> failed(ChatActivity chat) {
        List<SendingMessageItem> result = new ArrayList<>();
        for (int i = 0; i < adapter(chat).getItemCount(); i++) {
            MessageItem item = adapter(chat).getItem(i);
            if (item instanceof SendingMessageItem && ((SendingMessageItem) item).isFailed()) {
                result.add((SendingMessageItem) item);
            }
        }
        return result;
    }

    /**
     * Each id must compare below the next one, so the list ascends and a repeated message, which
     * compares equal, fails.
     */
    private static void assertOrderedOnce(List<Message> messages, int count) {
        assertEquals(count, messages.size());
        for (int i = 1; i < messages.size(); i++) {
            assertTrue(messages.get(i - 1).getId().compareTo(messages.get(i).getId()) < 0);
        }
    }
}
