/*
 * One test method drives every screen. It clicks views found by id or by leading text, builds each
 * next activity from the intent the previous one started, and polls with waitFor, which runs the
 * main looper between tries. Server state is checked through blocking plugin API calls. The server
 * is started once for the class, and its URL is set as a system property before any activity is
 * built. Each saved screen takes its number from the shot counter, which is shared across the
 * whole run.
 */
package com.dordavel.channel.example;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.network.ServiceFactory;
import com.dordavel.channel.plugin.android.push.ChannelBroadcastReceiver;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.util.Executor;
import com.dordavel.channel.stub.ChannelServer;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example host app under Robolectric against the stand-in server, as a user would:
 * check in, open the chat list, start a chat, send a text and a photo, get a manager's reply,
 * then get a reply as a notification whose tap opens the chat. It prints what each step returned
 * and saves a PNG of each screen to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
    private static ChannelServer server;
    private static final File SCREENS = new File("target/screens");
    /**
     * Incremented before use, so the first file is numbered 1.
     */
    private int shot = 0;

    @BeforeClass
    public static void startServer() {
        server = new ChannelServer(ExampleApplication.PLUGIN_ID);
        // The URL returned by start is stored under ServiceFactory's property key before any
        // plugin screen or request is created.
        String url = server.start(0);
        System.setProperty(ServiceFactory.SERVER_URL_PROPERTY, url);
        System.out.println("Stand-in server: " + url);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Permissions are granted on the application shadow up front, before the photo steps later
        // in the run.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        step("host app started", host.get().status.getText());
        save(host.get(), "host");

        click(host.get(), "Check in");
        // Passes once either callback replaces the initial text, so it also passes on a failed
        // check-in; the printed step shows which result came back.
        waitFor(() -> !host.get().status.getText().toString().equals("Not checked in"));
        step("checkIn", host.get().status.getText());
        waitFor(SocketManager::isReady);
        step("socket ready", SocketManager.isReady());

        click(host.get(), "Chat");
        step("launch", host.get().status.getText());
        // Builds the activity that the launch click asked for.
        ActivityController<? extends Activity> listScreen = next(host.get());
        Activity list = listScreen.get();
        step("chat list opened", list.getClass().getSimpleName());
        save(list, "chat-list");

        list.findViewById(R.id.ch_actionUserChatListNew).performClick();
        ActivityController<? extends Activity> chatScreen = next(list);
        Activity chat = chatScreen.get();
        step("new chat opened", chat.getClass().getSimpleName());
        ((EditText) chat.findViewById(R.id.ch_chatInput)).setText("Hello, I have a question about my order.");
        chat.findViewById(R.id.ch_chatSend).performClick();
        // The chat id comes from the server, because the chat is created only when the first text
        // is sent.
        String chatId = waitForChat();
        step("text sent, chat created on the server", chatId);
        save(chat, "chat-text-sent");

        chat.findViewById(R.id.ch_chatPhoto).performClick();
        // Peeking leaves the intent queued, so next(chat) can still consume it, and the same
        // intent is reused to deliver the picker's result.
        Intent pickerIntent = shadowOf(chat).peekNextStartedActivityForResult().intent;
        Activity picker = next(chat).get();
        waitFor(() -> picker.findViewById(R.id.ch_layoutPhotoPickerEmpty).getVisibility() == View.VISIBLE);
        step("photo picker opened", picker.getClass().getSimpleName());
        save(picker, "photo-picker");
        takePhotoWithCamera(picker);
        step("photo picker returned", shadowOf(picker).getResultCode());
        // Hands the picker's result code and intent back to the chat under the original request,
        // as Android does when the picker finishes.
        shadowOf(chat).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Polls the server until the chat's newest message carries a file.
        waitFor(() -> lastMessage(chatId).getFile() != null);
        step("photo sent", lastMessage(chatId).getFile().getName());
        save(chat, "chat-photo-sent");

        JsonObject reply = server.postManagerMessage(chatId, "Hi! Sure, what is your order number?");
        waitFor(() -> ((TextView) chat.findViewById(R.id.ch_chatTitle)).getText().toString().equals("Support"));
        step("manager's reply arrived", reply.get("message").getAsString());
        save(chat, "chat-reply");

        // Both plugin screens are torn down before the second reply is posted, and the run then
        // waits for that reply to show up as a notification.
        chatScreen.pause().stop().destroy();
        listScreen.pause().stop().destroy();
        step("back in the host app", "chat list closed");
        server.postManagerMessage(chatId, "We found your order, it ships today.");
        waitFor(() -> notifications(app).size() > 0);
        Notification notification = notifications(app).get(0);
        step("notification", shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        step("badge on the host's chat button", ((TextView) host.get().chatButton).getText());

        // Takes the intent saved in the notification's content PendingIntent and gives it straight
        // to the receiver, the way a tap would deliver it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        new ChannelBroadcastReceiver().onReceive(app, tap);
        // The receiver starts the host activity with the chat id as an extra; the host is rebuilt
        // from that intent.
        Intent hostIntent = shadowOf((android.app.Application) app).getNextStartedActivity();
        step("notification tapped, host app started with chat", hostIntent.getStringExtra(Const.EXTRA_CHAT_ID));
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, hostIntent).setup();
        click(again.get(), "Chat");
        // Two hops: the activity that launch starts in turn starts the chat screen.
        Activity reopenedChat = next(next(again.get()).get()).get();
        step("launch opened the pushed chat", reopenedChat.getIntent().getStringExtra(Const.EXTRA_CHAT_ID));
        // Four messages exist at this point: the text, the photo and the two manager replies.
        waitFor(() -> ((android.support.v7.widget.RecyclerView) reopenedChat.findViewById(R.id.ch_chatList)).getAdapter().getItemCount() >= 4);
        save(reopenedChat, "chat-from-push");

        click(again.get(), "Check out");
        step("checkOut", again.get().status.getText() + ", checked in: " + ChannelPlugin.isCheckedIn());
    }

    private void takePhotoWithCamera(Activity picker) throws Exception {
        // Registers a camera activity with an image-capture filter, so the picker's capture intent
        // resolves to something.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CameraActivity");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(picker.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(picker.getPackageManager()).addIntentFilterForActivity(camera, filter);
        ((android.view.ViewGroup) picker.findViewById(R.id.ch_navigationPhotoPicker)).getChildAt(1).performClick();
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The result intent sent below carries no data, so a 64 by 48 image is written first to
        // the file that Executor.getTempPhotoFile returns.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2E9E6B);
        try (FileOutputStream out = new FileOutputStream(Executor.getTempPhotoFile())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        step("camera took a photo", Executor.getTempPhotoFile().getName());
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /**
     * The guest's newest chat, once it has a message.
     */
    private static String waitForChat() throws Exception {
        // A one-element array lets the lambda hand the id back out.
        final String[] chatId = new String[1];
        waitFor(() -> {
            // Up to 50 chats, newest first by updatedAt, so index 0 is the most recent chat.
            List<UserChat> chats = ChannelPlugin.getApi().getUserChats("updatedAt", "DESC", 50).toBlocking().first().getUserChats();
            chatId[0] = chats.isEmpty() ? null : chats.get(0).getId();
            // A chat with no message yet counts as not ready, so polling goes on until the text
            // has been stored.
            return chatId[0] != null && lastMessage(chatId[0]) != null;
        });
        return chatId[0];
    }

    private static Message lastMessage(String chatId) {
        // One message in DESC order gives the newest one, or null for a chat with no messages.
        List<Message> messages = ChannelPlugin.getApi().getMessages(chatId, null, 1, "DESC").toBlocking().first().getMessages();
        return messages.isEmpty() ? null : messages.get(0);
    }

    private static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void click(Activity activity, String text) {
        View root = activity.findViewById(android.R.id.content);
        // Matching is by prefix, so "Chat" also finds the button while it reads "Chat (2)".
        find(root, text).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first match, or null when no TextView matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starts the activity the given one asked for, as Android would.
     */
    private static ActivityController<? extends Activity> next(Activity from) throws Exception {
        // This consumes the queued intent. The intent must name a component; its class is loaded
        // and built with that same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    private void save(Activity activity, String name) throws Exception {
        // Running pending looper tasks first lets queued layout and UI updates land before
        // drawing.
        idle();
        View root = activity.getWindow().getDecorView();
        // Measured and drawn at a fixed 1080 by 1920 pixels, whatever size the test display has.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        // For example, the third save, "chat-text-sent", becomes 3-chat-text-sent.png.
        File file = new File(SCREENS, String.format("%d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        step("screen saved", file.getPath());
    }

    private static void step(String what, Object result) {
        System.out.println("* " + what + ": " + result);
    }

    private static void idle() {
        // Runs every task currently queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds. The condition is checked before the deadline, so a result
        // that turns true just at the limit still passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Between tries the main looper is drained, and a 20 ms sleep gives background work
            // time to finish.
            idle();
            Thread.sleep(20);
        }
    }
}
