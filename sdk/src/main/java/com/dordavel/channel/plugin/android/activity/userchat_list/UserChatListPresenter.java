package com.dordavel.channel.plugin.android.activity.userchat_list;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.ChannelStore;
import com.dordavel.channel.plugin.android.enumerate.Command;
import com.dordavel.channel.plugin.android.enumerate.userchat.UserChatListState;
import com.dordavel.channel.plugin.android.event.ChannelModelBus;
import com.dordavel.channel.plugin.android.event.CommandBus;
import com.dordavel.channel.plugin.android.event.RxBus;
import com.dordavel.channel.plugin.android.model.rest.ChannelModel;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.model.source.userchat.UserChatRepository;
import com.dordavel.channel.plugin.android.model.wrapper.UserChatsWrapper;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.presenter.userchat.UserChatAdapterContract;
import com.dordavel.channel.plugin.android.presenter.userchat.UserChatContract;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.util.L;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;
import com.dordavel.rx.subscriptions.CompositeSubscription;

/**
 * Fetches the guest's chats, follows the socket (chat changes, drops and ready) and deletes the
 * chats checked in edit mode one after another.
 */
public class UserChatListPresenter implements UserChatContract.Presenter {

    private final UserChatRepository repository;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private UserChatContract.View view;
    private UserChatAdapterContract.View adapterView;
    private UserChatAdapterContract.Model adapterModel;
    private UserChatListState state = SocketManager.isReady() ? UserChatListState.READY : UserChatListState.DISCONNECTED;
    private boolean isEdit = false;
    /**
     * The chat a tap opened, until the chat screen returns; further taps wait for it.
     */
    @Nullable private String runningChatId;
    /**
     * The chat whose delete request is on its way.
     */
    @Nullable private String deletingChatId;

    public UserChatListPresenter(UserChatRepository repository) {
        this.repository = repository;
    }

    /**
     * A view starts the socket subscription; null detaches, dropping it and pending requests.
     */
    @Override
    public void setView(@Nullable UserChatContract.View view) {
        this.view = view;
        if (view == null) {
            subscriptions.clear();
            return;
        }
        subscriptions.add(RxBus.observable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event instanceof CommandBus) {
                        receiveCommand(((CommandBus) event).getCommand(), ((CommandBus) event).getObject());
                    } else if (event instanceof ChannelModelBus) {
                        ChannelModelBus bus = (ChannelModelBus) event;
                        if (bus.isUpsert()) {
                            receiveData(bus.getModel(), isGuests(bus.getModel()));
                        } else if (bus.getModel() instanceof UserChat) {
                            adapterView.removeUserChat((UserChat) bus.getModel());
                        }
                    }
                }));
    }

    @Override
    public void setAdapterView(UserChatAdapterContract.View adapterView) {
        this.adapterView = adapterView;
        adapterView.setOnUserChatClickListener(userChat -> {
            if (runningChatId == null) {
                setRunningChatId(userChat.getId());
                // Without a live socket the list cannot follow the chat, so it refetches on return.
                view.startChat(userChat.getId(), getChatCount(userChat.getId()), state != UserChatListState.READY);
            }
        });
        adapterView.setOnUserChatCheckListener(chatId -> {
            adapterView.checkUserChat(chatId);
            view.checkUserChat(adapterModel.hasCheckedChatIds());
        });
    }

    @Override
    public void setAdapterModel(UserChatAdapterContract.Model adapterModel) {
        this.adapterModel = adapterModel;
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
     * Shows progress while a request about the chat runs.
     */
    @Override
    public void showProgress(String chatId) {
        deletingChatId = chatId;
        showProgress();
    }

    /**
     * DISCONNECTED shows the reconnect bar; READY hides it and refetches, as changes made while
     * the socket was down never reached the list.
     */
    @Override
    public void setState(UserChatListState state) {
        this.state = state;
        view.setReconnectVisibility(state == UserChatListState.DISCONNECTED);
        if (state == UserChatListState.READY) {
            refresh();
        }
    }

    /**
     * Refetches, except in edit mode, which refetches when it ends.
     */
    @Override
    public void refresh() {
        if (!isEdit) {
            getUserChats();
        }
    }

    @Override
    public void setRunningChatId(@Nullable String chatId) {
        runningChatId = chatId;
    }

    /**
     * Edit mode starts with nothing checked and holds the rows still; leaving it refetches.
     */
    @Override
    public void setEditMode(boolean isEdit) {
        this.isEdit = isEdit;
        adapterModel.clearCheckedChatId();
        adapterView.setEditMode(isEdit);
        view.checkUserChat(false);
        if (isEdit) {
            adapterModel.stopRefreshBySocket();
        } else {
            getUserChats();
        }
    }

    /**
     * The chat's unread count: the alert of the guest's session.
     */
    @Override
    public int getChatCount(String chatId) {
        return ChannelStore.getAlert(chatId);
    }

    @Override
    public void getUserChats() {
        showProgress();
        RestSubscriber<UserChatsWrapper> subscriber = new RestSubscriber<UserChatsWrapper>() {
            @Override
            public void onNext(UserChatsWrapper userChatsWrapper) {
                ChannelStore.updateSessions(userChatsWrapper.getSessions(), true);
                adapterModel.init(userChatsWrapper);
                view.userChatsFetched(userChatsWrapper);
            }

            @Override
            public void onCompleted() {
                subscriptions.remove(this);
                hideProgress();
            }

            @Override
            public void onError(Throwable error) {
                L.e(error.getMessage());
                subscriptions.remove(this);
                hideProgress();
            }
        };
        subscriptions.add(subscriber);
        repository.getUserChats(subscriber);
    }

    @Override
    public void receiveCommand(Command cmd, @Nullable Object data) {
        switch (cmd) {
            case SOCKET_DISCONNECTED:
                setState(UserChatListState.DISCONNECTED);
                break;
            case READY:
                setState(UserChatListState.READY);
                break;
        }
    }

    @Override
    public void receiveData(ChannelModel model, boolean my) {
        adapterModel.receiveChannelModel(model, my);
    }

    /**
     * Removes the chat on the server, then from the list, and goes on with the next checked
     * chat. A failure stops there and leaves the rest checked.
     */
    @Override
    public void requestDeleteChat(final String chatId) {
        showProgress(chatId);
        subscriptions.add(ChannelPlugin.getApi().removeUserChat(chatId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RestSubscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        deletingChatId = null;
                        view.deleteChat(chatId);
                        requestDeleteChats();
                    }

                    @Override
                    public void onError(Throwable error) {
                        L.e(error.getMessage());
                        deletingChatId = null;
                        hideProgress();
                    }
                }));
    }

    /**
     * Deletes the checked chats; when none is left the delete is complete. Does nothing while
     * a delete is on its way.
     */
    @Override
    public void requestDeleteChats() {
        if (deletingChatId != null) {
            return;
        }
        String chatId = adapterModel.getCheckedChatId();
        if (chatId != null) {
            requestDeleteChat(chatId);
        } else {
            hideProgress();
            view.completeDeleteChat();
        }
    }

    /**
     * False for a chat or session of someone other than the checked-in guest.
     */
    private static boolean isGuests(ChannelModel model) {
        if (model instanceof UserChat) {
            return ChannelStore.isGuest(((UserChat) model).getPersonType(), ((UserChat) model).getPersonId());
        }
        if (model instanceof Session) {
            return ChannelStore.isGuest(((Session) model).getPersonType(), ((Session) model).getPersonId());
        }
        return true;
    }
}
