/*
 * Loads the lounge for the current plugin, starts one media fetch for each media type the lounge
 * returns, and uses a watermark counter to tell the view when every fetch has finished so it can
 * show its watermark. init subscribes the view and the chat adapter to store selectors, and reruns
 * the whole fetch each time the socket becomes READY. Every lounge fetch first cancels pending
 * media requests, resets the counter and hides the watermark. The presenter also leaves user
 * chats, removing their session, messages and chat from the store, and passes messenger connect
 * URIs to the view.
 */
package com.dordavel.channel.plugin.android.activity.lounge;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.action.LoungeAction;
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
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.selector.ChannelSelector;
import com.dordavel.channel.plugin.android.selector.ChatsSelector;
import com.dordavel.channel.plugin.android.selector.LoungeSelector;
import com.dordavel.channel.plugin.android.selector.ProfileSelector;
import com.dordavel.channel.plugin.android.selector.SocketSelector;
import com.dordavel.channel.plugin.android.store.PluginStore;
import com.dordavel.channel.plugin.android.store.SocketStore;
import com.dordavel.channel.plugin.android.store.UserChatStore;
import com.dordavel.channel.plugin.android.util.ResUtils;

import java.util.Collections;

public class LoungePresenter
    extends AbstractAdapterPresenter<
            LoungeContract.View,
            LoungeAdapterContract.View,
            LoungeAdapterContract.Model>
    implements LoungeContract.Presenter, OnWatermarkCounterCompleteListener {

    /**
     * Passed unchanged to LoungeAction.fetchLounge; may be null.
     */
    @Nullable
    private String topActivityName;

    /**
     * Gets this presenter as its completion listener; it is armed with the number of media types
     * and advanced once per type.
     */
    private WatermarkCounter watermarkCounter;

    public LoungePresenter(LoungeContract.View view, LoungeAdapterContract.View adapterView, LoungeAdapterContract.Model adapterModel,
                           @Nullable String topActivityName) {
        super(view, adapterView, adapterModel);
        this.topActivityName = topActivityName;
        this.watermarkCounter = new WatermarkCounter(this);

        // watermark initial visibility setting
        ChannelSelector.bindChannel(channel -> {
            // Shows the watermark on a channel change only when no lounge fetch is running and the
            // counter has completed, so it does not appear partway through a load.
            if (!isRunning(BindAction.FETCH_LOUNGE) && watermarkCounter.isComplete()) {
                view.handleWatermarkVisibility();
            }
        }).bind(this);
    }

    @Override
    public void fetchBundleData() {
        fetchPreviewData();
    }

    @Override
    public void fetchPreviewData() {
        fetchLoungeData();
    }

    /**
     * The reset runs before the plugin check, so with no plugin the watermark stays hidden and the
     * counter is never activated.
     */
    private void fetchLoungeData() {
        final Plugin plugin = PluginStore.get().pluginState.get();
        resetLounge();

        if (plugin != null) {
            LoungeAction.fetchLounge(plugin.getId(), topActivityName,
                    loungeMediaTypes -> {
                        if (loungeMediaTypes != null && !loungeMediaTypes.isEmpty()) {
                            // Arms the counter with one slot per type, and each
                            // fetchLoungeMediaData call advances it once. For example, types
                            // instagram and x give active(2); x advances right away and instagram
                            // advances when its request completes.
                            watermarkCounter.active(loungeMediaTypes.size());
                            for (String type : loungeMediaTypes) {
                                fetchLoungeMediaData(type);
                            }
                        } else {
                            // A null or empty type list still activates the counter, with zero
                            // expected fetches.
                            watermarkCounter.active(0);
                        }
                    })
                    .bind(this, BindAction.FETCH_LOUNGE);
        }
    }

    @Override
    public void fetchLoungeMediaData(String type) {
        final Plugin plugin = PluginStore.get().pluginState.get();
        // Only the instagram type is requested; other types, or a missing plugin, advance the
        // counter at once so it can still complete.
        if (plugin != null && "instagram".equals(type) ) {
            view.onLoungeMediaStateChange(type, FetchState.LOADING);
            // The counter advances in onComplete, while onError only reports FAILED. The tag used
            // in bind lets resetLounge cancel this request.
            Api.getLoungeMedia(plugin.getId(), Collections.singletonList(type))
                    .onComplete(() -> watermarkCounter.next(type))
                    .onError(ex -> view.onLoungeMediaStateChange(type, FetchState.FAILED))
                    .call(repo -> {
                        // A non-empty result reports COMPLETE and hands the media to the view; an
                        // empty one reports EMPTY.
                        if (!repo.getLoungeMedia().isEmpty()) {
                            view.onLoungeMediaStateChange(type, FetchState.COMPLETE);
                            view.onFetchLoungeMediaInstagram(repo.getLoungeMedia());
                        } else {
                            view.onLoungeMediaStateChange(type, FetchState.EMPTY);
                        }
                    }).bind(this, BindAction.GET_LOUNGE_MEDIA_INSTAGRAM);
        } else {
            watermarkCounter.next(type);
        }
    }

    @Override
    public void init() {
        // When the socket is not READY yet, the preview shows FAILED at once; the socket binding
        // below fetches again once it turns READY.
        if (SocketStore.get().socketState.get() != SocketStatus.READY) {
            view.onPreviewStateChange(PreviewState.FAILED);
        }

        bind(LoungeSelector.bindPreviewState(previewState ->
                view.onPreviewStateChange(previewState))
        );

        bind(ProfileSelector.bindDefaultProfile(profile ->
                view.onDefaultProfileChange(profile))
        );

        bind(LoungeSelector.bindWelcomeMessage(plaintText ->
                view.onWelcomeMessageChange(plaintText))
        );

        // Chats are capped at LOUNGE_PREVIEW_MAX_CHATS; the counts of items and alerts beyond the
        // cap go to the view.
        bind(ChatsSelector.bindChats(Const.LOUNGE_PREVIEW_MAX_CHATS, (items, lessItemCount, lessAlertCount) -> {
            adapterModel.updateChatItems(items);
            view.onChatsChange(lessItemCount, lessAlertCount);
        }));

        bind(SocketSelector.bindSocket(socketStatus -> {
            if (socketStatus == SocketStatus.READY) {
                fetchBundleData();
            }
        }));
    }

    @Override
    public void leaveChat(ChatItem item) {
        // Only user chats with an id can be left; any other item does nothing.
        if (item instanceof UserChatItem && item.getId() != null) {
            view.showProgress(ResUtils.getString("ch.chat.delete_progress"));
            final String userChatId = item.getId();
            Api.leaveUserChat(userChatId)
                .onComplete(() -> view.hideProgress())
                .call(repo -> {
                    // After the server call succeeds, the chat's session, messages and chat entry
                    // are removed from the store by its id.
                    UserChatStore.get().sessions.removeByKey(item.getId());
                    UserChatStore.get().messages.removeByKey(item.getId());
                    UserChatStore.get().userChats.removeByKey(item.getId());
                }).bind(this);
        }
    }

    /**
     * Fetches the connect uri of the given messenger app and passes it to the view.
     *
     * @param appMessengerName App name to collaborate.
     */
    @Override
    public void fetchConnect(String appMessengerName) {
        Api.getMessengerConnect2(appMessengerName)
            .call(repo -> {
                // A response without a URI is ignored and the view is not called.
                if (repo.getUri() != null) {
                    view.onConnectFetch(repo.getUri());
                }
            })
            .bind(this);
    }

    /**
     * Called by the watermark counter once every expected media fetch has advanced it.
     */
    @Override
    public void onComplete() {
        view.handleWatermarkVisibility();
    }

    /**
     * Unbinds pending instagram requests before resetting, so a stale response cannot advance the
     * new count.
     */
    private void resetLounge() {
        unbind(BindAction.GET_LOUNGE_MEDIA_INSTAGRAM);
        watermarkCounter.reset();
        view.deactivateWatermark();
    }
}
