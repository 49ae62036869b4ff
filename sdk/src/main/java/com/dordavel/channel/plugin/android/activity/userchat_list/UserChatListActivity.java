/*
 * Builds the chat list screen. onCreate wires the recycler, the swipe refresh and the action
 * buttons, then hands a UserChatListPresenter this activity as its view and the adapter as its
 * adapter view and model, and asks it for the first fetch. The presenter drives the screen back
 * through the View callbacks: spinner, reconnect bar, empty text, delete button state, row removal
 * and the end of a delete. Every chat opens under REQUEST_CHAT. onActivityResult frees the list
 * for the next tap and refetches when startChat asked it to.
 */
package com.dordavel.channel.plugin.android.activity.userchat_list;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.base.BaseActivity2;
import com.dordavel.channel.plugin.android.activity.chat.ChatActivity;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.source.userchat.UserChatDataSource;
import com.dordavel.channel.plugin.android.model.source.userchat.UserChatRepository;
import com.dordavel.channel.plugin.android.model.wrapper.UserChatsWrapper;
import com.dordavel.channel.plugin.android.presenter.userchat.UserChatContract;
import com.dordavel.channel.plugin.android.util.IntentUtils;
import com.dordavel.channel.plugin.android.util.Views;

/**
 * The chat list that launch opens: the guest's chats, opening one or a new one, edit mode to
 * delete checked chats, pull-to-refresh, a reconnect bar while the socket is down, and the chat
 * a tapped push asked for.
 */
public class UserChatListActivity extends BaseActivity2 implements UserChatContract.View {

    /**
     * Assigned only in setPresenter. The listeners below and the first fetch in onCreate read it.
     */
    private UserChatContract.Presenter presenter;
    private UserChatListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View reconnectBar;
    private View emptyText;
    private TextView editAction;
    private View deleteAction;
    private View newChatAction;
    /**
     * Mirrors the presenter's edit mode and changes only through setEditing.
     */
    private boolean isEdit = false;
    /**
     * Whether the list refetches when the chat screen it opened returns.
     */
    private boolean refreshOnReturn = false;

    @Override
    protected boolean onCreate() {
        init(R.layout.ch_plugin_activity_user_chat_list);

        adapter = new UserChatListAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.ch_recyclerUserChatList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.ch_swipeUserChatList);
        swipeRefreshLayout.setOnRefreshListener(() -> presenter.refresh());
        reconnectBar = findViewById(R.id.ch_textUserChatListReconnect);
        emptyText = findViewById(R.id.ch_textUserChatListEmpty);

        newChatAction = findViewById(R.id.ch_actionUserChatListNew);
        // A null id opens a new chat, and refresh is true so the new chat shows up in the list on
        // return.
        newChatAction.setOnClickListener(v -> startChat(null, 0, true));
        editAction = findViewById(R.id.ch_actionUserChatListEdit);
        editAction.setOnClickListener(v -> setEditing(!isEdit));
        deleteAction = findViewById(R.id.ch_actionUserChatListDelete);
        deleteAction.setOnClickListener(v -> presenter.requestDeleteChats());
        findViewById(R.id.ch_actionUserChatListClose).setOnClickListener(v -> finish());

        // The adapter is both the adapter view and the model, so checks, removals and fetched data
        // all land on the same rows.
        UserChatListPresenter userChatListPresenter =
                new UserChatListPresenter(new UserChatRepository(new UserChatDataSource()));
        userChatListPresenter.setView(this);
        userChatListPresenter.setAdapterView(adapter);
        userChatListPresenter.setAdapterModel(adapter);
        bindPresenter(userChatListPresenter);

        // The first fetch shows the refresh spinner until it completes or fails.
        presenter.getUserChats();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so a push tapped while the
        // list is open is also picked up.
        openPushChat();
    }

    @Override
    protected void onDestroy() {
        // Detaching clears the presenter's subscriptions, so socket events and fetch or delete
        // results stop calling back into this finished activity.
        presenter.setView(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Const.REQUEST_CHAT) {
            // Without clearing this, the presenter's click listener would ignore every later row
            // tap.
            presenter.setRunningChatId(null);
            // Holds the value set by the last startChat.
            if (refreshOnReturn) {
                presenter.refresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the chat a tapped push stored, once.
     */
    private void openPushChat() {
        String chatId = PrefSupervisor.getPushChatId(this);
        if (chatId != null) {
            // Cleared before opening, so the resume that follows the chat screen's return does not
            // open the same chat again.
            PrefSupervisor.setPushChatId(this, null);
            // Blocks row taps from starting a second chat until this one returns.
            presenter.setRunningChatId(chatId);
            startChat(chatId, presenter.getChatCount(chatId), true);
        }
    }

    /**
     * Edit mode swaps "new" for "delete" and turns pull-to-refresh off.
     */
    private void setEditing(boolean isEdit) {
        this.isEdit = isEdit;
        // The presenter clears the checks and reports none checked, which disables delete. Leaving
        // edit mode also refetches.
        presenter.setEditMode(isEdit);
        editAction.setText(isEdit ? R.string.ch_user_chat_list_cancel : R.string.ch_user_chat_list_edit);
        Views.setVisibility(deleteAction, isEdit);
        Views.setVisibility(newChatAction, !isEdit);
        // Keeps a swipe from asking for a refetch while the rows are held still for checking.
        swipeRefreshLayout.setEnabled(!isEdit);
    }

    @Override
    public void setPresenter(UserChatContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void userChatsFetched(UserChatsWrapper userChatsWrapper) {
        // Set only here, once per completed fetch.
        Views.setVisibility(emptyText, userChatsWrapper.getUserChats().isEmpty());
    }

    /**
     * Opens the chat, or a new one for a null id. The list refetches on return when asked to,
     * or when the chat had unread messages, which reading there changes.
     */
    @Override
    public void startChat(@Nullable String chatId, int unread, boolean refresh) {
        // For example, refresh false with unread 3 gives true, and refresh false with unread 0
        // gives false.
        refreshOnReturn = refresh || unread > 0;
        IntentUtils intent = IntentUtils.setNextActivity(this, ChatActivity.class);
        if (chatId != null) {
            intent.putExtra(Const.EXTRA_CHAT_ID, chatId);
        }
        // The result comes back to onActivityResult under the same request code.
        intent.startActivityForResult(Const.REQUEST_CHAT);
    }

    @Override
    public void setRefreshVisibility(boolean visibility) {
        swipeRefreshLayout.setRefreshing(visibility);
    }

    @Override
    public void setReconnectVisibility(boolean visibility) {
        Views.setVisibility(reconnectBar, visibility);
    }

    /**
     * Delete works only while some chat is checked.
     */
    @Override
    public void checkUserChat(boolean isChecked) {
        deleteAction.setEnabled(isChecked);
        // Dims the button while it is disabled.
        deleteAction.setAlpha(isChecked ? 1f : 0.4f);
    }

    @Override
    public void deleteChat(String chatId) {
        // Removing the row also drops its check, so the presenter's next getCheckedChatId moves on
        // to the next chat.
        adapter.removeUserChat(chatId);
    }

    @Override
    public void completeDeleteChat() {
        // Through the presenter, leaving edit mode also refetches, which turns socket updates back
        // on.
        setEditing(false);
    }
}
