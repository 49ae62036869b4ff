package com.dordavel.channel.plugin.android.activity.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.ChannelStore;
import com.dordavel.channel.plugin.android.activity.chat.listener.chatmanager.OnMessageSendStateChangeListener;
import com.dordavel.channel.plugin.android.activity.chat.model.SendingMessageItem;
import com.dordavel.channel.plugin.android.model.wrapper.MessageWrapper;
import com.dordavel.channel.plugin.android.util.CompareUtils;
import com.dordavel.channel.plugin.android.util.RequestUtils;
import com.dordavel.okhttp3.MediaType;
import com.dordavel.okhttp3.MultipartBody;
import com.dordavel.okhttp3.RequestBody;
import com.dordavel.okio.Okio;
import com.dordavel.rx.Observable;
import com.dordavel.rx.Scheduler;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Sends the guest's texts and files. It keeps every item until the server has its message, so a
 * failed one outlives the chat screen until it is resent or removed, and reports each change to
 * the listeners on the main thread. Sends go out one at a time, in the order they were asked for.
 */
public class ChatManager {
    private static final Scheduler SENDS = Schedulers.from(Executors.newSingleThreadExecutor());
    private static ChatManager chatManager;

    private final Map<String, SendingMessageItem> items = new LinkedHashMap<>();
    private final List<OnMessageSendStateChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static ChatManager get() {
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    /**
     * Drops the pending and failed items and the listeners (check-out).
     */
    public static void release() {
        if (chatManager != null) {
            chatManager.items.clear();
            chatManager.listeners.clear();
            chatManager = null;
        }
    }

    public void addListener(OnMessageSendStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnMessageSendStateChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The items of the chat that are still sending or failed, oldest first.
     */
    public List<SendingMessageItem> getItems(String chatId) {
        List<SendingMessageItem> result = new ArrayList<>();
        for (SendingMessageItem item : items.values()) {
            if (CompareUtils.isSame(chatId, item.getChatId())) {
                result.add(item);
            }
        }
        return result;
    }

    public SendingMessageItem createTextItem(@Nullable String chatId, String text) {
        return add(SendingMessageItem.text(chatId, text));
    }

    /**
     * An item for the file at the uri (as text), named as its provider names it.
     */
    public SendingMessageItem createFileItem(@Nullable String chatId, String uri) {
        return add(SendingMessageItem.file(chatId, uri, getName(Uri.parse(uri))));
    }

    private SendingMessageItem add(SendingMessageItem item) {
        items.put(item.getRequestId(), item);
        upsert(item);
        return item;
    }

    /**
     * Marks a kept item sending or failed and reports it.
     */
    public void setFailed(SendingMessageItem item, boolean failed) {
        if (items.get(item.getRequestId()) == item) {
            item.setFailed(failed);
            upsert(item);
        }
    }

    /**
     * Sends (or sends again) an item whose chat exists: on success the message is reported and
     * the item removed; on failure the item stays, failed.
     */
    public void send(final SendingMessageItem item) {
        final String chatId = item.getChatId();
        if (chatId == null || items.get(item.getRequestId()) != item) {
            return;
        }
        setFailed(item, false);
        Observable<MessageWrapper> call = item.getText() != null
                ? ChannelPlugin.getApi().sendMessage(chatId, RequestUtils.form()
                        .set("message", item.getText())
                        .set("requestId", item.getRequestId())
                        .create())
                : upload(chatId, item);
        call.subscribeOn(SENDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wrapper -> {
                    if (items.remove(item.getRequestId()) == item) {
                        for (OnMessageSendStateChangeListener listener : listeners) {
                            listener.onMessageSendSuccess(wrapper.getMessage());
                            listener.onMessageItemRemove(item);
                        }
                    }
                }, error -> setFailed(item, true));
    }

    public void remove(SendingMessageItem item) {
        if (items.remove(item.getRequestId()) == item) {
            for (OnMessageSendStateChangeListener listener : listeners) {
                listener.onMessageItemRemove(item);
            }
        }
    }

    private void upsert(SendingMessageItem item) {
        for (OnMessageSendStateChangeListener listener : listeners) {
            listener.onMessageItemUpsert(item);
        }
    }

    /**
     * Reads the file through the content resolver off the main thread and uploads it.
     */
    private Observable<MessageWrapper> upload(final String chatId, final SendingMessageItem item) {
        final Context context = ChannelStore.getContext();
        return Observable.fromCallable(() -> {
            Uri uri = Uri.parse(item.getFileUri());
            ContentResolver resolver = context.getContentResolver();
            byte[] bytes;
            try (InputStream in = resolver.openInputStream(uri)) {
                bytes = Okio.buffer(Okio.source(in)).readByteArray();
            }
            String type = resolver.getType(uri);
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(item.getFileName());
            }
            return MultipartBody.Part.createFormData("file", item.getFileName(),
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), bytes));
        }).flatMap(part -> ChannelPlugin.getApi().uploadFile(chatId, part,
                RequestBody.create(MediaType.parse("text/plain"), item.getRequestId())));
    }

    /**
     * The provider's display name, else the uri's last segment.
     */
    private static String getName(Uri uri) {
        Context context = ChannelStore.getContext();
        if (context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } catch (Exception ignored) {
                // no name from the provider
            }
        }
        String segment = uri.getLastPathSegment();
        return segment != null ? segment : "file";
    }
}
