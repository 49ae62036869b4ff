/*
 * Runs one chat screen. setView, setAdapterModel and setChatId have to come before init, because
 * init writes to the view and the list at once; release later undoes what init set up. Page loads
 * share the fetching flag, so only one runs at a time, and they move two cursors: backwardNext for
 * older pages and newestId for newer ones. The guest's sends go through send(), which first
 * creates the chat on the server when there is no chat id yet. Requests made through call() report
 * back on the main thread and stop when the presenter is released.
 */
package com.dordavel.channel.plugin.android.activity.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.ChannelStore;
import com.dordavel.channel.plugin.android.activity.chat.listener.OnActionMessageClickListener;
import com.dordavel.channel.plugin.android.activity.chat.listener.OnMessageClickListener;
import com.dordavel.channel.plugin.android.activity.chat.listener.OnSendingMessageClickListener;
import com.dordavel.channel.plugin.android.activity.chat.listener.OnUserInfoListener;
import com.dordavel.channel.plugin.android.activity.chat.listener.chatmanager.OnMessageSendStateChangeListener;
import com.dordavel.channel.plugin.android.activity.chat.model.MessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendingMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.UserInfoItem;
import com.dordavel.channel.plugin.android.enumerate.Command;
import com.dordavel.channel.plugin.android.event.ChannelModelBus;
import com.dordavel.channel.plugin.android.event.CommandBus;
import com.dordavel.channel.plugin.android.event.RxBus;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.model.entity.Person;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.ChannelModel;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Manager;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.model.rest.Veil;
import com.dordavel.channel.plugin.android.model.rest.WebPage;
import com.dordavel.channel.plugin.android.model.wrapper.MessagesWrapper;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.presenter.chat.ChatAdapterContract;
import com.dordavel.channel.plugin.android.presenter.chat.ChatContract;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.util.CompareUtils;
import com.dordavel.channel.plugin.android.util.CountryUtils;
import com.dordavel.channel.plugin.android.util.FormatUtils;
import com.dordavel.channel.plugin.android.util.L;
import com.dordavel.channel.plugin.android.util.RequestUtils;
import com.dordavel.channel.plugin.android.util.TimeUtils;
import com.dordavel.rx.Observable;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.functions.Action1;
import com.dordavel.rx.schedulers.Schedulers;
import com.dordavel.rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives one chat: pages of messages from the server, the guest's sends through ChatManager,
 * live messages and reconnects from the socket, and the taps the list reports.
 */
public class ChatPresenter implements ChatContract.Presenter, OnMessageSendStateChangeListener,
        OnMessageClickListener, OnActionMessageClickListener, OnSendingMessageClickListener, OnUserInfoListener {

    /**
     * Set by setView and used by almost every method, so it must be set before init or any fetch.
     */
    private ChatContract.View view;
    private ChatAdapterContract.Model adapterModel;
    /**
     * Null until the chat exists on the server; createUserChat fills it in and send() stamps it
     * onto the items.
     */
    @Nullable private String chatId;
    private int backColor;
    private int textColor;

    @Nullable private UserChat userChat;
    /**
     * Keyed by manager id and filled from message pages, the user chat fetch and socket upserts;
     * getProfile looks up the chat's manager here.
     */
    private final Map<String, Manager> managers = new HashMap<>();
    /**
     * Made lazily by getUserInfoItem and set back to null once the number is submitted.
     */
    @Nullable private UserInfoItem userInfoItem;

    /**
     * True once the newest page is in (or the chat was made here); later loads go forward.
     */
    private boolean messagesLoaded;
    /**
     * Where the next older page starts; null at the oldest message.
     */
    @Nullable private String backwardNext;
    /**
     * The newest message id shown, where a forward load starts.
     */
    @Nullable private String newestId;
    /**
     * Set while a page request is in flight and cleared by its success callback or by
     * onFetchError, so a second page request is ignored rather than run alongside.
     */
    private boolean fetching;
    /**
     * Keeps createUserChat to a single request when several sends arrive before the chat exists.
     */
    private boolean creating;
    /**
     * Items sent before the chat exists; they go out once it is created.
     */
    private final List<SendingMessageItem> waiting = new ArrayList<>();
    /**
     * Starts true, so a message that arrives before the list has reported a scroll position
     * scrolls the list instead of showing the toast.
     */
    private boolean atBottom = true;
    /**
     * Holds the bus subscription and every request made through call(); release unsubscribes them
     * all so that no callback reaches the view afterwards.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void setView(ChatContract.View view) {
        this.view = view;
    }

    @Override
    public void setChatId(@Nullable String chatId) {
        this.chatId = chatId;
    }

    @Override
    public void setColor(int backColor, int textColor) {
        this.backColor = backColor;
        this.textColor = textColor;
    }

    @Nullable
    @Override
    public String getChatId() {
        return chatId;
    }

    @Override
    public int getBackColor() {
        return backColor;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public void setAdapterView(ChatAdapterContract.View adapterView) {
        // The presenter itself handles all four kinds of tap the list reports.
        adapterView.setOnMessageClickListener(this);
        adapterView.setOnActionMessageClickListener(this);
        adapterView.setOnSendingMessageClickListener(this);
        adapterView.setOnUserInfoListener(this);
    }

    @Override
    public void setAdapterModel(ChatAdapterContract.Model adapterModel) {
        this.adapterModel = adapterModel;
    }

    /**
     * Listens to sends and the socket, shows the user info item and the chat's unsent items, and
     * loads an existing chat.
     */
    @Override
    public void init() {
        // Registered before anything is shown, so items ChatManager reports from now on also reach
        // this list.
        ChatManager.get().addListener(this);
        subscriptions.add(RxBus.observable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Only upserts are handled; any other bus event except a command is ignored.
                    if (event instanceof ChannelModelBus && ((ChannelModelBus) event).isUpsert()) {
                        ChannelModel model = ((ChannelModelBus) event).getModel();
                        // The message counts as the guest's own when its owner matches the current
                        // person type and id; receiveData uses this to choose between scrolling
                        // and showing the toast.
                        receiveData(model, model instanceof Message
                                && ((Message) model).isOwnedBy(ChannelStore.getPersonType(), ChannelStore.getPersonId()));
                    } else if (event instanceof CommandBus) {
                        receiveCommand(((CommandBus) event).getCommand(), ((CommandBus) event).getObject());
                    }
                }));
        // Null when the guest already has a mobile number, and then no info row is added.
        UserInfoItem item = getUserInfoItem();
        if (item != null) {
            adapterModel.addMessageItem(item);
        }
        // The reconnect bar shows until the socket is ready; a READY command hides it.
        view.setReconnectVisibility(!SocketManager.isReady());
        if (chatId != null) {
            // ChatManager keeps this chat's pending and failed items past the screen's life, so
            // they are put back before any page loads.
            adapterModel.addMessageItems(new ArrayList<MessageItem>(ChatManager.get().getItems(chatId)));
            SocketManager.joinChat(chatId);
            // Loads the user chat and then the newest page, because messagesLoaded is still false
            // here.
            refresh();
        }
    }

    @Override
    public void fetchUserChat() {
        if (chatId == null) {
            return;
        }
        // The third argument is null, so a failed fetch is dropped without touching the view.
        call(ChannelPlugin.getApi().getUserChat(chatId), wrapper -> {
            putManagers(wrapper.getManagers());
            userChat = wrapper.getUserChat();
            view.onLoadUserChat();
        }, null);
    }

    /**
     * The newest page first, then forward from the newest message shown.
     */
    @Override
    public void fetchMessages() {
        // The first call loads the newest page. Later calls, such as after a reconnect, load
        // forward from the newest id seen, or from Const.MESSAGE_ID_MIN when none has been seen
        // yet.
        if (!messagesLoaded) {
            fetchInitMessages(Const.MESSAGE_FETCH_LIMIT);
        } else {
            fetchForwardMessages(newestId != null ? newestId : Const.MESSAGE_ID_MIN, Const.MESSAGE_FETCH_LIMIT);
        }
    }

    @Override
    public void fetchInitMessages(int limit) {
        if (chatId == null || fetching) {
            return;
        }
        fetching = true;
        showProgress();
        // No start id together with DESC asks for the newest page; the next cursor it returns
        // points at older messages and is kept in backwardNext.
        call(ChannelPlugin.getApi().getMessages(chatId, null, limit, "DESC"), wrapper -> {
            fetching = false;
            hideProgress();
            // Set so the next refresh loads forward and does not fetch the newest page again.
            messagesLoaded = true;
            backwardNext = wrapper.getNext();
            addPage(wrapper);
            view.scrollToBottom(true);
            // Marks the chat read on the server once its messages are on screen.
            read();
        }, this::onFetchError);
    }

    /**
     * Loads the messages after messageId, page by page until the newest.
     */
    @Override
    public void fetchForwardMessages(String messageId, final int limit) {
        if (chatId == null || fetching) {
            return;
        }
        fetching = true;
        call(ChannelPlugin.getApi().getMessages(chatId, messageId, limit, "ASC"), wrapper -> {
            fetching = false;
            addPage(wrapper);
            // A non-null next means more newer messages remain. fetching was already cleared
            // above, so the guard lets the next page through, and only the final page scrolls the
            // list and marks the chat read.
            if (wrapper.getNext() != null) {
                fetchForwardMessages(wrapper.getNext(), limit);
            } else {
                view.scrollToBottom(false);
                read();
            }
        }, this::onFetchError);
    }

    /**
     * Loads the page before the oldest message shown, keeping the first row where it was.
     */
    @Override
    public void fetchBackwardMessages() {
        if (chatId == null || fetching || backwardNext == null) {
            return;
        }
        fetching = true;
        call(ChannelPlugin.getApi().getMessages(chatId, backwardNext, Const.MESSAGE_FETCH_LIMIT, "DESC"), wrapper -> {
            fetching = false;
            backwardNext = wrapper.getNext();
            // Taken before the page is added: the older page is inserted before this row, and
            // scrolling to the row's new index keeps the guest's place. When the list is empty,
            // first is null and nothing scrolls.
            MessageItem first = adapterModel.getItem(0);
            addPage(wrapper);
            if (first != null) {
                view.scrollTo(adapterModel.getIndex(first));
            }
        }, this::onFetchError);
    }

    /**
     * Hides progress even for forward and backward loads, which never showed it; clearing fetching
     * lets the next page request run.
     */
    private void onFetchError(Throwable error) {
        fetching = false;
        hideProgress();
    }

    private void addPage(MessagesWrapper wrapper) {
        putManagers(wrapper.getManagers());
        adapterModel.addMessages(wrapper.getMessages(), chatId);
        adapterModel.setImageFilesToStorage();
        // Each message updates newestId whatever order the page is in, so DESC and ASC pages both
        // leave it at the largest id.
        for (Message message : wrapper.getMessages()) {
            trackNewest(message);
        }
    }

    private void show(Message message) {
        adapterModel.addMessage(message, chatId);
        adapterModel.setImageFilesToStorage();
        trackNewest(message);
    }

    private void trackNewest(Message message) {
        // Ids are compared as text: with newestId "a1", a message "a2" compares greater and
        // becomes the newest.
        if (newestId == null || newestId.compareTo(message.getId()) < 0) {
            newestId = message.getId();
        }
    }

    /**
     * The list is at the bottom when no row follows the last one fully shown; there the toast
     * goes away.
     */
    @Override
    public void calculateNewToast(int lastCompletelyVisiblePosition) {
        // For example, if the last fully shown row is 9 and the list has no row at index 10, the
        // list is at the bottom.
        atBottom = adapterModel.getItem(lastCompletelyVisiblePosition + 1) == null;
        if (atBottom) {
            hideNewToast();
        }
    }

    @Override
    public void newToastClicked() {
        hideNewToast();
        view.scrollToBottom(true);
    }

    @Override
    public void hideNewToast() {
        view.setToastVisibility(false);
    }

    @Override
    public void sendTextMessage(String message) {
        // Null, empty and whitespace-only input sends nothing; other text is trimmed, so "  hi "
        // is sent as "hi".
        if (message == null || message.trim().isEmpty()) {
            return;
        }
        // Creating the item makes ChatManager report an upsert, which onMessageItemUpsert turns
        // into a row before the send starts.
        send(ChatManager.get().createTextItem(chatId, message.trim()));
        view.scrollToBottom(true);
    }

    /**
     * Uploads each picked file; paths are content uris as text.
     */
    @Override
    public void sendImageFiles(ArrayList<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        for (String path : paths) {
            // Each path becomes its own item; ChatManager runs the uploads one at a time, in this
            // order.
            send(ChatManager.get().createFileItem(chatId, path));
        }
        view.scrollToBottom(true);
    }

    /**
     * Sends at once in an existing chat; otherwise the item waits for the chat to be created.
     */
    private void send(SendingMessageItem item) {
        if (chatId != null) {
            // The item may have been made while chatId was still null, so the current id is
            // stamped on before sending.
            item.setChatId(chatId);
            ChatManager.get().send(item);
        } else {
            // Marks the item sending and reports it, so a failed item that is resent before the
            // chat exists no longer shows as failed.
            ChatManager.get().setFailed(item, false);
            // The check stops a resent item from being queued twice.
            if (!waiting.contains(item)) {
                waiting.add(item);
            }
            // If a creation is already running this returns at once, and the item goes out with
            // the others when that creation completes.
            createUserChat();
        }
    }

    /**
     * A new chat is made on the server with the first message; then it is joined and the waiting
     * items go out, or fail together when it cannot be made.
     */
    private void createUserChat() {
        if (creating) {
            return;
        }
        creating = true;
        showProgress();
        call(ChannelPlugin.getApi().createUserChat(ChannelStore.getPluginId()), wrapper -> {
            creating = false;
            hideProgress();
            userChat = wrapper.getUserChat();
            // The new chat has no earlier messages, so messagesLoaded is set and any later fetch
            // loads forward from Const.MESSAGE_ID_MIN.
            chatId = userChat.getId();
            messagesLoaded = true;
            SocketManager.joinChat(chatId);
            view.onLoadUserChat();
            // Every waiting item gets the new id and is handed to ChatManager, which sends them in
            // this order.
            for (SendingMessageItem item : waiting) {
                item.setChatId(chatId);
                ChatManager.get().send(item);
            }
            waiting.clear();
        }, error -> {
            creating = false;
            hideProgress();
            // Every waiting item turns failed; tapping one offers a resend, which goes through
            // send() and tries to create the chat again.
            for (SendingMessageItem item : waiting) {
                ChatManager.get().setFailed(item, true);
            }
            waiting.clear();
        });
    }

    /**
     * Managers are kept for the profile; the chat's own changes reload its profile; a message of
     * this chat joins the list, and one from someone else scrolls the list when it is at the
     * bottom or shows the new-message toast when it is not.
     */
    @Override
    public void receiveData(ChannelModel model, boolean my) {
        // Managers are stored whatever chat they belong to.
        if (model instanceof Manager) {
            managers.put(model.getId(), (Manager) model);
        } else if (model instanceof UserChat && chatId != null && chatId.equals(model.getId())) {
            userChat = (UserChat) model;
            view.onLoadUserChat();
        } else if (model instanceof Message && chatId != null && chatId.equals(((Message) model).getChatId())) {
            show((Message) model);
            // The guest's own message always scrolls the list. Anyone else's message scrolls only
            // when the list is at the bottom, otherwise shows the toast, and in both cases marks
            // the chat read.
            if (my) {
                view.scrollToBottom(true);
            } else {
                if (atBottom) {
                    view.scrollToBottom(false);
                } else {
                    view.setToastVisibility(true);
                }
                read();
            }
        }
    }

    /**
     * A dropped socket shows the reconnect bar; when ready again the chat is joined and what
     * came meanwhile is loaded.
     */
    @Override
    public void receiveCommand(Command cmd, Object data) {
        // Other commands are ignored.
        if (cmd == Command.SOCKET_DISCONNECTED) {
            view.setReconnectVisibility(true);
        } else if (cmd == Command.READY) {
            view.setReconnectVisibility(false);
            if (chatId != null) {
                // The chat is joined again after the socket reconnects, and refresh loads forward
                // from newestId the messages sent while it was down.
                SocketManager.joinChat(chatId);
                refresh();
            }
        }
    }

    /**
     * The item asking for a mobile number, while the guest (user or veil) has none.
     */
    @Nullable
    @Override
    public UserInfoItem getUserInfoItem() {
        // Once made, the item is returned as it is, even if the guest later gets a number some
        // other way; only a submit clears it.
        if (userInfoItem == null && !hasMobileNumber()) {
            userInfoItem = new UserInfoItem(CountryUtils.getDefaultCountryCodeInt(), TimeUtils.getCurrentTime());
        }
        return userInfoItem;
    }

    private static boolean hasMobileNumber() {
        Person guest = ChannelStore.getGuest();
        // The number is read from a User or a Veil; any other guest, or no guest, counts as having
        // none.
        Object number = guest instanceof User ? ((User) guest).getProfileValue(Const.PROFILE_MOBILE_NUMBER_KEY)
                : guest instanceof Veil ? ((Veil) guest).getProfileValue(Const.PROFILE_MOBILE_NUMBER_KEY) : null;
        return number != null;
    }

    /**
     * The chat's manager once one has written, else the channel. Names are shown as the server
     * gives them, so language and country do not change the answer.
     */
    @NonNull
    @Override
    public ProfileEntity getProfile(String language, String country) {
        // The chat must have a manager id and that manager must already be in managers; otherwise
        // the channel stands in.
        Manager manager = userChat != null && userChat.getManagerId() != null ? managers.get(userChat.getManagerId()) : null;
        if (manager != null) {
            return manager;
        }
        Channel channel = ChannelStore.getChannel();
        // An empty name is used when there is no channel or the channel has no name.
        final String name = channel != null && channel.getName() != null ? channel.getName() : "";
        return new ProfileEntity() {
            @NonNull
            @Override
            public String getName() {
                return name;
            }

            @Nullable
            @Override
            public String getAvatarUrl() {
                return null;
            }
        };
    }

    @Override
    public void resend(SendingMessageItem item) {
        // Goes through the same path as a new send, so a failed item in a chat not yet created
        // joins the waiting list again.
        send(item);
        view.scrollToBottom(true);
    }

    @Override
    public void removeFailedItem(SendingMessageItem item) {
        // ChatManager removes it only if it still holds that item, and then reports the removal,
        // which drops the row.
        ChatManager.get().remove(item);
    }

    /**
     * Reloads the chat and its messages.
     */
    @Override
    public void refresh() {
        fetchUserChat();
        fetchMessages();
    }

    /**
     * Leaves the socket room and deletes the chat on the server; the request outlives the screen.
     */
    @Override
    public void leaveChat() {
        if (chatId != null) {
            SocketManager.leaveChat(chatId);
            // Made outside call(), so it is not in subscriptions and release does not cancel it.
            ChannelPlugin.getApi().removeUserChat(chatId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new RestSubscriber<Void>());
        }
    }

    @Override
    public void release() {
        subscriptions.unsubscribe();
        // ChatManager keeps this chat's items after this; they come back on the next init.
        ChatManager.get().removeListener(this);
        if (chatId != null) {
            SocketManager.leaveChat(chatId);
        }
    }

    @Override
    public void showProgress() {
        view.setRefreshVisibility(true);
    }

    @Override
    public void hideProgress() {
        view.setRefreshVisibility(false);
    }

    /**
     * A fire-and-forget request outside subscriptions, so release does not stop it.
     */
    private void read() {
        if (chatId != null) {
            ChannelPlugin.getApi().read(chatId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new RestSubscriber<Void>());
        }
    }

    /**
     * When no onError is given, an empty handler is put in its place, so a failed request is
     * dropped quietly.
     */
    private <T> void call(Observable<T> observable, Action1<T> onNext, @Nullable Action1<Throwable> onError) {
        subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError != null ? onError : error -> { }));
    }

    private void putManagers(List<Manager> list) {
        for (Manager manager : list) {
            managers.put(manager.getId(), manager);
        }
    }

    // OnMessageSendStateChangeListener

    @Override
    public void onMessageSendSuccess(Message message) {
        // ChatManager reports success to every listener, so only messages of this chat are added
        // here; the removal of the sending row is reported next.
        if (chatId != null && chatId.equals(message.getChatId())) {
            show(message);
        }
    }

    @Override
    public void onMessageItemUpsert(MessageItem messageItem) {
        // Upserts of items that belong to another chat are ignored.
        if (messageItem instanceof SendingMessageItem
                && CompareUtils.isSame(chatId, ((SendingMessageItem) messageItem).getChatId())) {
            adapterModel.addMessageItem(messageItem);
        }
    }

    @Override
    public void onMessageItemRemove(MessageItem messageItem) {
        // Removals are not filtered by chat, so every reported removal is passed on to the list.
        adapterModel.removeMessageItem(messageItem);
    }

    // list taps

    @Override
    public void onLinkClick(String url) {
        view.onUrlClicked(url);
    }

    @Override
    public void onImageClick(File file) {
        view.onShowPhotoAlbum(file);
    }

    @Override
    public void onFileClick(Message message) {
        view.onFileDownload(message);
    }

    @Override
    public void onWebPageClick(WebPage webPage) {
        view.onUrlClicked(webPage.getUrl());
    }

    @Override
    public void onSendingMessageClick(SendingMessageItem item) {
        // Only failed items react to a tap, letting the view offer resend or remove; items still
        // sending ignore it.
        if (item.isFailed()) {
            view.sendingMessageClicked(item);
        }
    }

    /**
     * Saves the number as the guest's mobile number, sends it as the guest's text, e.g.
     * "+82 10-1234-5678", and drops the item.
     */
    @Override
    public void onUserInfoSubmit(int countryCode, String number) {
        // Everything except digits is stripped: "010-1234-5678" becomes "01012345678", and with
        // country code 82 it becomes "+8201012345678". When nothing is left, or no info item is
        // shown, nothing happens.
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.isEmpty() || userInfoItem == null) {
            return;
        }
        String mobileNumber = "+" + countryCode + digits;
        // A successful update replaces the stored guest, and a failure is only logged; the request
        // is not in subscriptions.
        ChannelPlugin.getApi().updateGuest(RequestUtils.form().set(Const.PROFILE_MOBILE_NUMBER_KEY, mobileNumber).create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ChannelStore::setGuest, error -> L.e(error.getMessage()));
        // Sent like any typed text, so it also creates the chat when none exists yet.
        sendTextMessage(FormatUtils.formatUserProfile(Const.PROFILE_MOBILE_NUMBER_KEY, null, mobileNumber));
        // The row is dropped at once, whether or not the guest update succeeds.
        adapterModel.removeMessageItem(userInfoItem);
        userInfoItem = null;
    }
}
