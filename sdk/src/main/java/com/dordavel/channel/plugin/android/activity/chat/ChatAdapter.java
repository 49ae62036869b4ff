/*
 * Holds the chat's rows in one list kept in the order MessageItem compares by. Rows are identified
 * by getKey(), so adding an item with a key already present moves or updates that row instead of
 * adding a second one. Messages from the server replace the sending row with the same request id.
 * setImageFilesToStorage() downloads image files into the app cache folder on an IO thread, and
 * each row's bind() decodes the image from that cache, so a picture appears only once its download
 * completes and notifyFile() redraws the row. Two holder types split the rows: one for the user
 * info form, and one for every other item.
 */
package com.dordavel.channel.plugin.android.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.ChannelStore;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.chat.listener.OnActionMessageClickListener;
import com.dordavel.channel.plugin.android.activity.chat.listener.OnMessageClickListener;
import com.dordavel.channel.plugin.android.activity.chat.listener.OnSendingMessageClickListener;
import com.dordavel.channel.plugin.android.activity.chat.listener.OnUserInfoListener;
import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.MessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendingMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.UserInfoItem;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.presenter.chat.ChatAdapterContract;
import com.dordavel.channel.plugin.android.util.FileUtils;
import com.dordavel.channel.plugin.android.util.FormatUtils;
import com.dordavel.channel.plugin.android.util.TimeUtils;
import com.dordavel.channel.plugin.android.util.Views;
import com.dordavel.okhttp3.OkHttpClient;
import com.dordavel.okhttp3.Request;
import com.dordavel.okhttp3.Response;
import com.dordavel.okio.BufferedSink;
import com.dordavel.okio.Okio;
import com.dordavel.rx.Observable;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The chat's rows in time order, without doubles: a message replaces the item that was sending it
 * (same request id). The guest's bubbles take the plugin's colors; images show from the app's
 * cache once stored there.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ChatAdapterContract.View, ChatAdapterContract.Model {

    private final Context context;
    private final int backColor;
    private final int textColor;
    /**
     * Kept sorted by MessageItem's own ordering; addMessageItem's binarySearch depends on that
     * order holding at all times.
     */
    private final List<MessageItem> items = new ArrayList<>();
    /**
     * Ids of image files being stored or stored in the cache folder.
     */
    private final Set<String> storing = new HashSet<>();
    /**
     * Created on the first download and reused for later ones.
     */
    @Nullable private OkHttpClient client;

    @Nullable private OnMessageClickListener messageClickListener;
    @Nullable private OnActionMessageClickListener actionMessageClickListener;
    @Nullable private OnSendingMessageClickListener sendingMessageClickListener;
    @Nullable private OnUserInfoListener userInfoListener;

    public ChatAdapter(Context context, int backColor, int textColor) {
        this.context = context;
        this.backColor = backColor;
        this.textColor = textColor;
    }

    @Override
    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.messageClickListener = listener;
    }

    @Override
    public void setOnActionMessageClickListener(OnActionMessageClickListener listener) {
        this.actionMessageClickListener = listener;
    }

    @Override
    public void setOnSendingMessageClickListener(OnSendingMessageClickListener listener) {
        this.sendingMessageClickListener = listener;
    }

    @Override
    public void setOnUserInfoListener(OnUserInfoListener listener) {
        this.userInfoListener = listener;
    }

    /**
     * Null past either end.
     */
    @Nullable
    @Override
    public MessageItem getItem(int position) {
        // Lets callers probe positions from scroll callbacks without bounds checks.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public void addMessageItem(MessageItem messageItem) {
        // The row with the same key is taken out first, so the search below places the new item
        // against the list without its old copy.
        int old = getIndex(messageItem);
        if (old >= 0) {
            items.remove(old);
        }
        int position = Collections.binarySearch(items, messageItem);
        // binarySearch returns -(insertion point) - 1 when no equal element exists, e.g. -3
        // becomes position 2; on an equal element, the new item goes at that element's index.
        position = position < 0 ? -position - 1 : position;
        items.add(position, messageItem);
        // A row that keeps its index is redrawn; one that moves is reported as removed and
        // inserted, e.g. old 4 and new 2 give remove(4) then insert(2).
        if (old == position) {
            notifyItemChanged(position);
        } else {
            if (old >= 0) {
                notifyItemRemoved(old);
            }
            notifyItemInserted(position);
        }
    }

    @Override
    public void addMessageItems(Collection<MessageItem> messageItems) {
        for (MessageItem item : messageItems) {
            addMessageItem(item);
        }
    }

    /**
     * Adds a message of the given chat, dropping the item that was sending it.
     */
    @Override
    public void addMessage(Message message, String chatId) {
        // Null messages, a null chat id and messages of other chats are dropped.
        if (message == null || chatId == null || !chatId.equals(message.getChatId())) {
            return;
        }
        // Only the first sending row with a matching request id is removed.
        if (message.getRequestId() != null) {
            for (MessageItem item : items) {
                if (item instanceof SendingMessageItem
                        && message.getRequestId().equals(((SendingMessageItem) item).getRequestId())) {
                    removeMessageItem(item);
                    break;
                }
            }
        }
        // Wrapping goes through addMessageItem, so a message already shown under the same key is
        // updated in place or moved.
        addMessageItem(new ChatMessageItem(message));
    }

    @Override
    public void addMessages(List<Message> messages, String chatId) {
        for (Message message : messages) {
            addMessage(message, chatId);
        }
    }

    @Override
    public void removeMessageItem(MessageItem messageItem) {
        int index = getIndex(messageItem);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * The position of the row with the item's key, or -1.
     */
    @Override
    public int getIndex(MessageItem messageItem) {
        // A linear scan by key; -1 means no row has it.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getKey().equals(messageItem.getKey())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Downloads each image file of the list not yet stored into the app's cache, off the main
     * thread, and redraws its row when it is there.
     */
    @Override
    public void setImageFilesToStorage() {
        for (MessageItem item : items) {
            final File file = item instanceof ChatMessageItem ? ((ChatMessageItem) item).getMessage().getFile() : null;
            // storing.add() both tests and marks the id, so a file already downloading or already
            // handled is skipped; entries stay after success, and only a failed download removes
            // its id.
            if (file == null || !file.isImage() || file.getUrl() == null || !storing.add(file.getId())) {
                continue;
            }
            final java.io.File target = getStoredImage(file);
            // Already on disk from an earlier run, so the row can decode it and no download is
            // needed.
            if (target.exists()) {
                continue;
            }
            if (client == null) {
                client = new OkHttpClient();
            }
            // The download runs on the IO scheduler, and the result is handled on the main thread
            // where the list and the storing set are changed.
            Observable.fromCallable(() -> {
                FileUtils.createDirectory(target.getParentFile());
                // Data goes to a .part file and is renamed at the end, so bind(), which checks
                // target.exists(), never decodes a half-written image.
                java.io.File temp = new java.io.File(target.getPath() + ".part");
                try (Response response = client.newCall(new Request.Builder().url(file.getUrl()).build()).execute()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx reply becomes an error, which takes the id out of storing so a
                        // later call tries again.
                        throw new IOException("HTTP " + response.code());
                    }
                    try (BufferedSink sink = Okio.buffer(Okio.sink(temp))) {
                        sink.writeAll(response.body().source());
                    }
                }
                // The rename result is passed on but not checked; rows are redrawn either way.
                return temp.renameTo(target);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stored -> notifyFile(file), error -> storing.remove(file.getId()));
        }
    }

    private java.io.File getStoredImage(File file) {
        // Files are named by file id, so messages sharing a file id share one stored image.
        return new java.io.File(new java.io.File(context.getCacheDir(), "ch_chat_images"), file.getId());
    }

    private void notifyFile(File file) {
        // Every row showing this file is redrawn, not just the first.
        for (int i = 0; i < items.size(); i++) {
            MessageItem item = items.get(i);
            if (item instanceof ChatMessageItem && ((ChatMessageItem) item).getMessage().getFile() != null
                    && file.getId().equals(((ChatMessageItem) item).getMessage().getFile().getId())) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The user info form gets its own layout; every other type uses the message layout.
        if (viewType == MessageItem.TYPE_USER_INFO) {
            return new UserInfoHolder(inflater.inflate(R.layout.ch_chat_item_user_info, parent, false));
        }
        return new MessageHolder(inflater.inflate(R.layout.ch_chat_item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageItem item = items.get(position);
        // The casts rely on the view types above: user info items get a UserInfoHolder and all
        // others a MessageHolder.
        if (item instanceof ChatMessageItem) {
            ((MessageHolder) holder).bind(((ChatMessageItem) item).getMessage());
        } else if (item instanceof SendingMessageItem) {
            ((MessageHolder) holder).bind((SendingMessageItem) item);
        } else if (item instanceof UserInfoItem) {
            ((UserInfoHolder) holder).bind((UserInfoItem) item);
        }
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        final LinearLayout root;
        final TextView text;
        final ImageView image;
        final TextView attachment;
        final TextView webPage;
        final TextView status;

        MessageHolder(View view) {
            super(view);
            root = view.findViewById(R.id.ch_chatItemRoot);
            text = view.findViewById(R.id.ch_chatItemText);
            image = view.findViewById(R.id.ch_chatItemImage);
            attachment = view.findViewById(R.id.ch_chatItemAttachment);
            webPage = view.findViewById(R.id.ch_chatItemWebPage);
            status = view.findViewById(R.id.ch_chatItemStatus);
        }

        void bind(final Message message) {
            // The side and colors depend on whether the stored guest owns the message.
            boolean mine = message.isOwnedBy(ChannelStore.getPersonType(), ChannelStore.getPersonId());
            setSide(mine);
            setText(message.getMessage());
            // Holders are reused, so the click set by a sending row must be cleared here.
            root.setOnClickListener(null);
            status.setTextColor(ContextCompat.getColor(context, R.color.ch_chat_status));
            status.setText(message.getCreatedAt() != null ? TimeUtils.formatShort(message.getCreatedAt()) : "");

            final File file = message.getFile();
            // Only image files are looked up in the cache; the row shows no picture until the
            // download lands and notifyFile redraws it.
            java.io.File stored = file != null && file.isImage() ? getStoredImage(file) : null;
            Bitmap picture = stored != null && stored.exists() ? decode(stored) : null;
            image.setImageBitmap(picture);
            // A decode that returns null, such as for an unreadable file, hides the image as well.
            Views.setVisibility(image, picture != null);
            image.setOnClickListener(v -> {
                if (messageClickListener != null) {
                    messageClickListener.onImageClick(file);
                }
            });
            if (file != null) {
                attachment.setVisibility(View.VISIBLE);
                attachment.setText(file.isImage()
                        ? context.getString(R.string.ch_chat_image_label, file.getName())
                        : context.getString(R.string.ch_chat_file_label, file.getName(), FormatUtils.formatFileSize(file.getSize())));
                // Reads the listener at click time, so a listener set after binding still receives
                // the click.
                attachment.setOnClickListener(v -> {
                    if (messageClickListener == null) {
                        return;
                    }
                    if (file.isImage()) {
                        messageClickListener.onImageClick(file);
                    } else {
                        messageClickListener.onFileClick(message);
                    }
                });
            } else {
                attachment.setVisibility(View.GONE);
            }

            if (message.getWebPage() != null) {
                webPage.setVisibility(View.VISIBLE);
                // With a title the link shows as title, newline, URL; without one, just the URL.
                webPage.setText(message.getWebPage().getTitle() != null
                        ? message.getWebPage().getTitle() + "\n" + message.getWebPage().getUrl()
                        : message.getWebPage().getUrl());
                webPage.setOnClickListener(v -> {
                    if (actionMessageClickListener != null) {
                        actionMessageClickListener.onWebPageClick(message.getWebPage());
                    }
                });
            } else {
                webPage.setVisibility(View.GONE);
            }
        }

        void bind(final SendingMessageItem item) {
            setSide(true);
            setText(item.getText());
            image.setVisibility(View.GONE);
            webPage.setVisibility(View.GONE);
            // The label is shown only for a file uri, but the text is set either way so reused
            // rows stay consistent.
            Views.setVisibility(attachment, item.getFileUri() != null);
            attachment.setText(context.getString(R.string.ch_chat_image_label, item.getFileName()));
            attachment.setOnClickListener(null);
            // Failed rows get the failed text and color, so the user can see which rows can be
            // tapped to resend.
            status.setText(item.isFailed() ? R.string.ch_chat_failed : R.string.ch_chat_sending);
            status.setTextColor(ContextCompat.getColor(context, item.isFailed() ? R.color.ch_chat_failed : R.color.ch_chat_status));
            root.setOnClickListener(v -> {
                if (sendingMessageClickListener != null) {
                    sendingMessageClickListener.onSendingMessageClick(item);
                }
            });
        }

        /**
         * The guest's rows on the right in the plugin's colors, the others' on the left.
         */
        private void setSide(boolean mine) {
            root.setGravity(mine ? Gravity.END : Gravity.START);
            GradientDrawable bubble = new GradientDrawable();
            // 16 dp in pixels, e.g. 32 px at density 2.
            bubble.setCornerRadius(16 * context.getResources().getDisplayMetrics().density);
            bubble.setColor(mine ? backColor : ContextCompat.getColor(context, R.color.ch_chat_other_bubble));
            ViewCompat.setBackground(text, bubble);
            text.setTextColor(mine ? textColor : ContextCompat.getColor(context, R.color.ch_text_dark));
            text.setLinkTextColor(mine ? textColor : ContextCompat.getColor(context, R.color.ch_accent_dark));
        }

        /**
         * Web links in the text open through the message listener.
         */
        private void setText(@Nullable String value) {
            if (TextUtils.isEmpty(value)) {
                text.setVisibility(View.GONE);
                return;
            }
            text.setVisibility(View.VISIBLE);
            SpannableString spannable = new SpannableString(value);
            // addLinks returns true only when it found at least one web URL.
            if (Linkify.addLinks(spannable, Linkify.WEB_URLS)) {
                for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
                    int start = spannable.getSpanStart(span);
                    int end = spannable.getSpanEnd(span);
                    // Each URLSpan is swapped for a ClickableSpan over the same range, so taps go
                    // to the message listener instead of opening the URL directly.
                    spannable.removeSpan(span);
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            if (messageClickListener != null) {
                                messageClickListener.onLinkClick(span.getURL());
                            }
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Spans are only tappable with LinkMovementMethod; it is cleared in the other
                // branch so a reused view without links drops it.
                text.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                text.setMovementMethod(null);
            }
            text.setText(spannable);
        }

        /**
         * A copy about the size the row shows.
         */
        private Bitmap decode(java.io.File stored) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(stored.getPath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // A width of wrap_content or match_parent is negative, which skips the loop and
            // decodes at full size.
            int want = image.getLayoutParams().width;
            // Doubles the sample size while the halved width still reaches the wanted width, e.g.
            // 2000 px wide and 300 wanted: 1000 and 500 pass, 250 does not, so sample 4 gives 500
            // px.
            while (want > 0 && bounds.outWidth / (options.inSampleSize * 2) >= want) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeFile(stored.getPath(), options);
        }
    }

    class UserInfoHolder extends RecyclerView.ViewHolder {
        final TextView code;
        final EditText number;
        final View submit;

        UserInfoHolder(View view) {
            super(view);
            code = view.findViewById(R.id.ch_chatUserInfoCode);
            number = view.findViewById(R.id.ch_chatUserInfoNumber);
            submit = view.findViewById(R.id.ch_chatUserInfoSubmit);
        }

        void bind(final UserInfoItem item) {
            // Shows the country code with a leading plus, e.g. 82 becomes "+82".
            code.setText("+" + item.getCountryCode());
            submit.setOnClickListener(v -> {
                if (userInfoListener != null) {
                    // The number is read when submit is tapped, not when the row is bound.
                    userInfoListener.onUserInfoSubmit(item.getCountryCode(), number.getText().toString());
                }
            });
        }
    }
}
