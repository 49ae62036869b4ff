/*
 * Drives the lounge screen. When the socket reports ready, it fetches lounge data for the current
 * plugin and then each media type the lounge lists. It counts those types down on a
 * WatermarkCounter so the view handles the watermark once all have reported. It also forwards
 * store selector changes (preview state, default profile, welcome message, chats) to the view or
 * adapter model. It refetches user chats when the show-closed-chats setting changes, removes user
 * chats and fetches a messenger connect URL. Each lounge fetch starts by unbinding pending media
 * requests and resetting the counter.
 */
package com.dordavel.channel.plugin.android.activity.lounge;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.action.ChatAction;
import com.dordavel.channel.plugin.android.action.LoungeAction;
import com.dordavel.channel.plugin.android.action.UserChatAction;
import com.dordavel.channel.plugin.android.activity.common.userchat.model.ChatItem;
import com.dordavel.channel.plugin.android.activity.common.userchat.model.UserChatItem;
import com.dordavel.channel.plugin.android.activity.common.watermark.OnWatermarkCounterCompleteListener;
import com.dordavel.channel.plugin.android.activity.common.watermark.WatermarkCounter;
import com.dordavel.channel.plugin.android.activity.lounge.contract.LoungeAdapterContract;
import com.dordavel.channel.plugin.android.activity.lounge.contract.LoungeContract;
import com.dordavel.channel.plugin.android.activity.lounge.enumerate.PreviewState;
import com.dordavel.channel.plugin.android.base.AbstractAdapterPresenter;
import com.dordavel.channel.plugin.android.bind.BindAction;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.selector.ChannelSelector;
import com.dordavel.channel.plugin.android.selector.ChatsSelector;
import com.dordavel.channel.plugin.android.selector.LoungeSelector;
import com.dordavel.channel.plugin.android.selector.ProfileSelector;
import com.dordavel.channel.plugin.android.selector.SettingsSelector;
import com.dordavel.channel.plugin.android.selector.SocketSelector;
import com.dordavel.channel.plugin.android.store.PluginStore;
import com.dordavel.channel.plugin.android.store.SocketStore;
import com.dordavel.channel.plugin.android.store.UserChatStore;
import com.dordavel.channel.plugin.android.util.ResUtils;

import java.util.Collections;

public class LoungePresenter extends AbstractAdapterPresenter<
        LoungeContract.View,
        LoungeAdapterContract.View,
        LoungeAdapterContract.Model> implements LoungeContract.Presenter, OnWatermarkCounterCompleteListener {

    /**
     * May be null; passed unchanged to every lounge fetch.
     */
    @Nullable private String               topActivityName;
    private WatermarkCounter watermarkCounter;

    public LoungePresenter(LoungeContract.View view,
                           LoungeAdapterContract.View adapterView,
                           LoungeAdapterContract.Model  adapterModel,
                           @Nullable String topActivityName) {
        super(view, adapterView, adapterModel);
        this.topActivityName = topActivityName;
        // The presenter is the counter's completion listener, so onComplete below is what the
        // counter calls back.
        this.watermarkCounter = new WatermarkCounter(this);
        // On a channel change the watermark is re-evaluated only when no lounge fetch is running
        // and the counter reports complete.
        ChannelSelector.bindChannel(channel -> {
            if (!isRunning(BindAction.FETCH_LOUNGE)) {
                if (watermarkCounter.isComplete()) {
                    view.handleWatermarkVisibility();
                }
            }
        }).bind(this);
    }

    /**
     * Socket-ready events land here, which delegates through fetchPreviewData to fetchLoungeData.
     */
    @Override
    public void fetchBundleData() {
        fetchPreviewData();
    }

    @Override
    public void fetchPreviewData() {
        fetchLoungeData();
    }

    private void fetchUserChats(boolean showClosedChats) {
        UserChatAction.fetchUserChats(showClosedChats);
    }

    private void fetchLoungeData() {
        // With no plugin the lounge is still reset, and the watermark deactivated, but nothing is
        // fetched.
        final Plugin plugin = PluginStore.get().pluginState.get();
        this.resetLounge();
        if (plugin != null) {
            LoungeAction.fetchLounge(plugin.getId(), topActivityName, mediaTypes -> {
                if (mediaTypes != null && !mediaTypes.isEmpty()) {
                    // The counter is armed with the type count before any media fetch starts, so
                    // each fetch's next(type) counts toward it. For example, two types give
                    // active(2) followed by two next calls.
                    watermarkCounter.active(mediaTypes.size());
                    for (String type : mediaTypes) {
                        fetchLoungeMediaData(type);
                    }
                } else {
                    // A null or empty type list arms the counter with zero.
                    watermarkCounter.active(0);
                }
            })
            .bind(this, BindAction.FETCH_LOUNGE);
        }
    }

    @Override
    public void fetchLoungeMediaData(String type) {
        final Plugin plugin = PluginStore.get().pluginState.get();
        // Only "instagram" is fetched. Other types, or a missing plugin, still call next so the
        // counter can finish.
        if (plugin != null && "instagram".equals(type)) {
            view.onLoungeMediaStateChange(type, FetchState.LOADING);
            // next is registered in onComplete, separately from the success and error callbacks.
            Api.getLoungeMedia(plugin.getId(), Collections.singletonList(type))
               .onComplete(() -> watermarkCounter.next(type))
               .onError(e -> view.onLoungeMediaStateChange(type, FetchState.FAILED))
               .call(repo -> {
                    // A non-empty list gives COMPLETE and hands the items to the view; an empty
                    // one gives EMPTY and passes no list.
                    if (!repo.getLoungeMedia().isEmpty()) {
                        view.onLoungeMediaStateChange(type, FetchState.COMPLETE);
                        view.onFetchLoungeMediaInstagram(repo.getLoungeMedia());
                    } else {
                        view.onLoungeMediaStateChange(type, FetchState.EMPTY);
                    }
                })
               .bind(this, BindAction.GET_LOUNGE_MEDIA_INSTAGRAM);
        } else {
            watermarkCounter.next(type);
        }
    }

    @Override
    public void init() {
        // A socket not ready at init marks the preview failed at once; the socket binding below
        // fetches once it becomes READY.
        if (SocketStore.get().socketState.get() != SocketStatus.READY) {
            view.onPreviewStateChange(PreviewState.FAILED);
        }
        bind(LoungeSelector.bindPreviewState(previewState -> view.onPreviewStateChange(previewState)));
        bind(ProfileSelector.bindDefaultProfile(profile -> view.onDefaultProfileChange(profile)));
        bind(LoungeSelector.bindWelcomeMessage(message -> view.onWelcomeMessageChange(message)));
        // A null setting value triggers no fetch.
        bind(SettingsSelector.bindShowClosedChats(showClosedChats -> {
            if (showClosedChats != null) {
                fetchUserChats(showClosedChats);
            }
        }));
        bind(ChatsSelector.bindChats((activeChats, closedChats) -> {
            adapterModel.updateChatItems(activeChats);
        }));
        bind(SocketSelector.bindSocket(status -> {
            if (status == SocketStatus.READY) {
                fetchBundleData();
            }
        }));
    }

    @Override
    public void removeChat(ChatItem item) {
        // Only user chat items are removed; any other ChatItem is ignored with no progress shown.
        if (item instanceof UserChatItem) {
            view.showProgress(ResUtils.getString("ch.chat.delete_progress"));
            // On success, progress is hidden, the repo's remove is called and the chat is dropped
            // from UserChatStore by id. On failure, progress is only hidden.
            ChatAction.removeUserChat(item.getId(), userChatRepo -> {
                view.hideProgress();
                userChatRepo.remove();
                UserChatStore.get().userChats.removeByKey(item.getId());
            }, () -> view.hideProgress());
        }
    }

    @Override
    public void fetchConnect(String connectType) {
        Api.getMessengerConnect2(connectType).call(res -> {
           // A response with a null URI is ignored.
           if (res.getUri() != null) {
               view.onConnectFetch(res.getUri());
           }
        }).bind(this);
    }

    @Override
    public void onComplete() {
        view.handleWatermarkVisibility();
    }

    private void resetLounge() {
        // Pending media requests are unbound before the counter resets, then the view deactivates
        // the watermark.
        this.unbind(BindAction.GET_LOUNGE_MEDIA_INSTAGRAM);
        this.watermarkCounter.reset();
        view.deactivateWatermark();

    }

}
