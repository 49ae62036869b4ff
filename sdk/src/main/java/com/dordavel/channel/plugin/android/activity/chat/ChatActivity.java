/*
 * Opens only when a plugin is stored; otherwise onCreate() returns false and the base class
 * finishes the screen. Setup wires the views, then a ChatPresenter that takes the chat id and the
 * plugin's colors. It builds the adapter from those colors and hands it to the presenter as both
 * the view and the model. After this, the presenter drives the screen through the
 * ChatContract.View callbacks below, such as scrolling, progress, the reconnect bar, the
 * new-message toast, downloads and links. Scrolling reports back to the presenter for the toast
 * and for paging in older messages. onDestroy() releases the presenter.
 */
package com.dordavel.channel.plugin.android.activity.chat;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavel.channel.plugin.android.ChannelStore;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.base.BaseActivity2;
import com.dordavel.channel.plugin.android.activity.photo_picker.PhotoPickerActivity;
import com.dordavel.channel.plugin.android.activity.chat.model.SendingMessageItem;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;
import com.dordavel.channel.plugin.android.presenter.chat.ChatContract;
import com.dordavel.channel.plugin.android.util.DownloadUtils;
import com.dordavel.channel.plugin.android.util.UriUtils;
import com.dordavel.channel.plugin.android.util.Views;
import com.dordavel.okhttp3.Call;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The chat screen: the messages of the chat in Const.EXTRA_CHAT_ID (none: a new chat, made on
 * the server with the first message), the input, the photo picker, and leaving the chat.
 */
public class ChatActivity extends BaseActivity2 implements ChatContract.View {

    /**
     * Assigned through bindPresenter() and setPresenter(); it stays null when onCreate() returns
     * early, which is why onDestroy() checks it.
     */
    private ChatContract.Presenter presenter;
    private ChatAdapter adapter;
    private RecyclerView list;
    private LinearLayoutManager layoutManager;
    private TextView title;
    private View reconnect;
    private View progress;
    private View newToast;

    @Override
    protected boolean onCreate() {
        // Returning false here lets the base class finish the screen before any layout is set.
        Plugin plugin = ChannelStore.getPlugin();
        if (plugin == null) {
            return false;
        }
        init(R.layout.ch_chat_activity);
        title = findViewById(R.id.ch_chatTitle);
        reconnect = findViewById(R.id.ch_chatReconnect);
        progress = findViewById(R.id.ch_chatProgress);
        newToast = findViewById(R.id.ch_chatNewToast);
        list = findViewById(R.id.ch_chatList);

        ChatPresenter chatPresenter = new ChatPresenter();
        // The lines after this use the field, not the local, so they rely on bindPresenter having
        // reached setPresenter.
        bindPresenter(chatPresenter);
        presenter.setView(this);
        presenter.setChatId(getIntent().getStringExtra(Const.EXTRA_CHAT_ID));
        // Colors are set before the title and the adapter read them back from the presenter.
        presenter.setColor(plugin.getBackgroundColor(), plugin.getTextColor());
        title.setTextColor(presenter.getTextColor());
        ((TextView) findViewById(R.id.ch_chatLeave)).setTextColor(presenter.getTextColor());

        adapter = new ChatAdapter(this, presenter.getBackColor(), presenter.getTextColor());
        // The adapter serves the presenter both as the view to update and as the list model to
        // edit.
        presenter.setAdapterView(adapter);
        presenter.setAdapterModel(adapter);
        layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // On each scroll the last fully visible row is reported, so the presenter can
                // decide whether the new-message toast is still needed.
                presenter.calculateNewToast(layoutManager.findLastCompletelyVisibleItemPosition());
                // canScrollVertically(-1) is false at the top of the list, so reaching the top
                // asks for older messages; this can fire on several scroll callbacks in a row.
                if (!recyclerView.canScrollVertically(-1)) {
                    presenter.fetchBackwardMessages();
                }
            }
        });

        final EditText input = findViewById(R.id.ch_chatInput);
        findViewById(R.id.ch_chatSend).setOnClickListener(v -> {
            // Whatever the field holds is passed on, empty text included, and the field is cleared
            // whatever the presenter does with it.
            presenter.sendTextMessage(input.getText().toString());
            input.setText("");
        });
        findViewById(R.id.ch_chatPhoto).setOnClickListener(v ->
                startActivityForResult(new Intent(this, PhotoPickerActivity.class), Const.PHOTO_REQUEST_CODE));
        findViewById(R.id.ch_chatLeave).setOnClickListener(v -> {
            // The screen closes right after asking to leave, without waiting for the outcome.
            presenter.leaveChat();
            finish();
        });
        newToast.setOnClickListener(v -> presenter.newToastClicked());

        // Runs only after the views, adapter and listeners are wired, so the presenter's callbacks
        // find them in place.
        presenter.init();
        onLoadUserChat();
        return true;
    }

    @Override
    public void setPresenter(ChatContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's own result code with data counts; cancels and other requests are
        // ignored.
        if (requestCode == Const.PHOTO_REQUEST_CODE && resultCode == Const.PHOTO_RESULT_CODE && data != null) {
            ArrayList<PhotoItem> photos = data.getParcelableArrayListExtra(Const.PHOTO_INTENT_KEY);
            ArrayList<String> paths = data.getStringArrayListExtra(Const.EXTRA_FILE_PATH);
            // An explicit path list wins; otherwise paths are taken from the picked photos, and
            // with neither, null is passed on.
            if (paths == null && photos != null) {
                paths = new ArrayList<>();
                for (PhotoItem photo : photos) {
                    paths.add(photo.getPath());
                }
            }
            presenter.sendImageFiles(paths);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate() returned before binding the presenter.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    /**
     * Shows who answers in this chat.
     */
    @Override
    public void onLoadUserChat() {
        Locale locale = Locale.getDefault();
        // The profile is picked by the device locale, e.g. language "ko" and country "KR".
        title.setText(presenter.getProfile(locale.getLanguage(), locale.getCountry()).getName());
    }

    /**
     * Without force only when the end of the list (but for a row just added) is on screen.
     */
    @Override
    public void scrollToBottom(boolean force) {
        // With 10 rows, last is 9, and without force the list follows only when row 8 or later is
        // visible.
        int last = adapter.getItemCount() - 1;
        if (last >= 0 && (force || layoutManager.findLastVisibleItemPosition() >= last - 1)) {
            list.scrollToPosition(last);
        }
    }

    @Override
    public void scrollTo(int position) {
        // Negative positions, such as -1 for an item not found, are ignored.
        if (position >= 0) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void setRefreshVisibility(boolean visibility) {
        Views.setVisibility(progress, visibility);
    }

    @Override
    public void setToastVisibility(boolean visibility) {
        Views.setVisibility(newToast, visibility);
    }

    @Override
    public void setReconnectVisibility(boolean visibility) {
        Views.setVisibility(reconnect, visibility);
    }

    @Override
    public void onShowPhotoAlbum(File file) {
        // Goes through open(), so a device without an image viewer gets a toast instead of a
        // crash.
        open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(file.getUrl()), "image/*"));
    }

    /**
     * Saves the file to the device, showing progress and then the outcome.
     */
    @Override
    public void onFileDownload(Message message) {
        final File file = message.getFile();
        if (file == null) {
            return;
        }
        setRefreshVisibility(true);
        DownloadUtils.downloadFile(this, file.getUrl(), file.getName(), file.isImage(), new DownloadUtils.ProgressListener() {
            @Override
            public void update(int progress) {
                // The progress view stays until the listener reports 100.
                setRefreshVisibility(progress < 100);
            }

            @Override
            public void error(@Nullable Call call, @Nullable String msg) {
                setRefreshVisibility(false);
                Toast.makeText(ChatActivity.this, R.string.ch_chat_download_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void done(String savePath) {
                setRefreshVisibility(false);
                Toast.makeText(ChatActivity.this, getString(R.string.ch_chat_download_done, file.getName()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An intent: URI starts what it names, or its fallback URL when that fails; other URLs open
     * in a viewer.
     */
    @Override
    public void onUrlClicked(String url) {
        if (UriUtils.isIntentUri(url)) {
            // Stays null when parseUri throws, so the fallback may receive null; startActivity
            // failing after a good parse passes the parsed intent.
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (Exception e) {
                UriUtils.doFallBack(this, intent);
            }
        } else {
            open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught here; other exceptions propagate.
            Toast.makeText(this, R.string.ch_chat_open_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A failed message: resend or remove it.
     */
    @Override
    public void sendingMessageClicked(final SendingMessageItem item) {
        // The item is captured, so the buttons act on the row that was tapped even if the list
        // changes meanwhile.
        new AlertDialog.Builder(this)
                .setMessage(R.string.ch_chat_failed_title)
                .setPositiveButton(R.string.ch_chat_resend, (dialog, which) -> presenter.resend(item))
                .setNegativeButton(R.string.ch_chat_remove, (dialog, which) -> presenter.removeFailedItem(item))
                .show();
    }
}
