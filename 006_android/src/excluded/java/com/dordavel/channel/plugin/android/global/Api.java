/*
 * Builds network requests as Api or ApiCaller wrappers around Observables from one of three
 * service interfaces, each created by ServiceFactory on first use and then reused. An Api runs its
 * request on the IO scheduler, delivers results on the Android main thread and buffers items under
 * backpressure. Before calling run, a caller may tag the request with runBy and cancelBy. run then
 * hands the observable, the subscriber and the tags to Action, so that starting or invoking an
 * action type cancels the matching requests. Some calls chain requests: boot checks the package
 * version before booting, and uploadFile sends a message carrying the uploaded file.
 */
package com.dordavel.channel.plugin.android.global;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.model.repo.EmptyRepo;
import com.dordavel.channel.plugin.android.model.repo.LoungeChatsRepo;
import com.dordavel.channel.plugin.android.model.repo.LoungeMediaRepo;
import com.dordavel.channel.plugin.android.model.repo.ManagersRepo;
import com.dordavel.channel.plugin.android.model.repo.MessageRepo;
import com.dordavel.channel.plugin.android.model.repo.MessagesRepo;
import com.dordavel.channel.plugin.android.model.repo.PluginRepo;
import com.dordavel.channel.plugin.android.model.repo.ProfileBotSchemasRepo;
import com.dordavel.channel.plugin.android.model.repo.TranslationRepo;
import com.dordavel.channel.plugin.android.model.repo.UserChatBundleRepo;
import com.dordavel.channel.plugin.android.model.repo.UserChatRepo;
import com.dordavel.channel.plugin.android.model.repo.UserChatsRepo;
import com.dordavel.channel.plugin.android.model.repo.UserRepo;
import com.dordavel.channel.plugin.android.model.rest.AppMessengerUri;
import com.dordavel.channel.plugin.android.model.rest.Country;
import com.dordavel.channel.plugin.android.network.ApiCaller;
import com.dordavel.channel.plugin.android.network.ChannelApi;
import com.dordavel.channel.plugin.android.network.MediaChannelApi;
import com.dordavel.channel.plugin.android.network.ProgressRequestBody;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.ServiceFactory;
import com.dordavel.channel.plugin.android.network.SimpleChannelApi;
import com.dordavel.channel.plugin.android.open.callback.BootCallback;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.dordavel.channel.plugin.android.selector.PluginSelector;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.util.BootManager;
import com.dordavel.channel.plugin.android.util.CompareUtils;
import com.dordavel.channel.plugin.android.util.RequestUtils;
import com.dordavel.okhttp3.RequestBody;
import com.dordavel.retrofit2.http.Body;
import com.dordavel.retrofit2.http.Header;
import com.dordavel.rx.Observable;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

/**
 * Type parameter E is the response type the wrapped observable emits. Static members hold the
 * shared services, and each instance holds one configured request.
 */
public class Api<E> {

    /**
     * Each service stays null until its getter first runs, and afterwards that getter returns the
     * same instance.
     */
    @Nullable private static ChannelApi channelApi;
    @Nullable private static SimpleChannelApi simpleChannelApi;
    @Nullable private static MediaChannelApi mediaChannelApi;

    public static ChannelApi getApi() {
        if (channelApi == null) {
            channelApi = ServiceFactory.create();
        }
        return channelApi;
    }

    public static SimpleChannelApi getSimpleApi() {
        if (simpleChannelApi == null) {
            simpleChannelApi = ServiceFactory.simpleCreate();
        }
        return simpleChannelApi;
    }

    public static MediaChannelApi getMediaApi() {
        if (mediaChannelApi == null) {
            mediaChannelApi = ServiceFactory.mediaCreate();
        }
        return mediaChannelApi;
    }

    /**
     * True only when Action holds a subscriber for this type that has not yet been unsubscribed.
     */
    public static boolean isRunning(ActionType actionType) {
        return Action.isRunning(actionType);
    }

    /**
     * The thread and buffering operators are already applied here, and nothing subscribes until
     * run is called.
     */
    private Observable<E> observable;

    /**
     * Both stay null unless runBy or cancelBy is called, and Action skips the matching
     * registration step while they are null.
     */
    @Nullable private ActionType actionType;
    @Nullable private ActionType[] cancelTypes;

    /**
     * subscribeOn moves the subscription, and so the request itself, onto an IO thread wherever it
     * sits in the chain. observeOn makes later callbacks, including the subscriber's, run on the
     * main thread, so UI code can use the result directly.
     */
    public Api (Observable<E> observable) {
        this.observable = observable
            .onBackpressureBuffer()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * When run, the request is registered under this type. Any request already running with the
     * same type is unsubscribed first, and so is any request that named this type in cancelBy.
     */
    public Api<E> runBy(ActionType actionType) {
        this.actionType = actionType;
        return this;
    }

    /**
     * This request is unsubscribed when another request runs with runBy on any of these types, or
     * when Action.invoke gets one of them. Calling this again replaces the earlier array.
     */
    public Api<E> cancelBy(ActionType... actionTypes) {
        this.cancelTypes = actionTypes;
        return this;
    }

    /**
     * The returned Subscription can also stop the request directly, without going through Action.
     */
    public Subscription run(RestSubscriber<E> subscriber) {
        return Action.apiSubscribe(observable, subscriber, actionType, cancelTypes);
    }

    /**
     * Uses a default RestSubscriber, for callers that only need the request sent.
     */
    public Subscription run() {
        return Action.apiSubscribe(observable, new RestSubscriber<>(), actionType, cancelTypes);
    }


    /**
     * When both comparisons hold, the latest package info is fetched first. If isValidVersion
     * rejects it, the stream ends empty and bootPlugin never runs. Otherwise the version check is
     * skipped and the plugin boots directly. In both paths a plugin rejected by isValidPlugin is
     * filtered out, so the subscriber completes without a value. The callback is passed to every
     * check.
     */
    public static Api<PluginRepo> boot(@Nullable BootConfig bootConfig, @Nullable BootCallback bootCallback) {
        if (CompareUtils.isSame("production", "production")
            && CompareUtils.isSame("release", "release")) {
            return new Api<>(getApi()
                .getLastestPackage("com.dordavel.channel.plugin.android", "9.0.4")
                .filter(packageRepo -> BootManager.isValidVersion(packageRepo, bootCallback))
                .flatMap(packageRepo -> BootManager.bootPlugin(bootConfig))
                .filter(pluginRepo -> BootManager.isValidPlugin(pluginRepo, bootCallback))
            );
        } else {
            return new Api<>(BootManager.bootPlugin(bootConfig)
                .filter(pluginRepo -> BootManager.isValidPlugin(pluginRepo, bootCallback))
            );
        }
    }

    public static Api<EmptyRepo> sendToken(@Body RequestBody body, @Header("x-session") String jwt) {
        return new Api<>(getApi().sendToken(body, jwt));
    }

    /**
     * Goes through the simple service rather than the main one, with the session JWT passed
     * explicitly.
     */
    public static Api<Void> trackEvent(String pluginId, String name, String property, String sessionJWT) {
        return new Api<>(getSimpleApi().trackEvent(pluginId, name, property, sessionJWT));
    }

    public static Api<UserChatsRepo> getUserChats(String sortOrder, String since, Integer limit) {
        return new Api<>(getApi().getUserChats(sortOrder, since, limit));
    }

    /**
     * Also uses the simple service; the key and jwt are forwarded unchanged.
     */
    public static Api<UserRepo> touch(String key, String jwt) {
        return new Api<>(getSimpleApi().touch(key, jwt));
    }

    public static Api<UserChatRepo> getUserChat(String userChatId) {
        return new Api<>(getApi().getUserChat(userChatId));
    }

    public static Api<MessageRepo> sendMessage(String userChatId, RequestBody body) {
        return new Api<>(getApi().sendMessage(userChatId, body));
    }

    /**
     * The file is first uploaded to the media service, with its name taken from the request body.
     * flatMap then posts a message to the same chat whose files list holds the single returned
     * file object, along with requestId. The result is that message, and a failed upload means no
     * message is sent. channelId is used only for the upload.
     */
    public static Api<MessageRepo> uploadFile(String channelId, String chatId, String requestId, ProgressRequestBody requestBody) {
        return new Api<>(getMediaApi()
            .uploadFile(channelId, chatId, requestBody.getName(), requestBody)
            .flatMap(fileObject -> {
                return getApi().sendMessage(chatId, RequestUtils.form()
                    .set("requestId", requestId)
                    .set("files", Collections.singletonList(fileObject))
                    .create());
            })
        );
    }

    public static Api<Void> read(String chatId) {
        return new Api<>(getApi().read(chatId));
    }

    public static Api<TranslationRepo> getTranslatedMessage(String userChatId, String messageId, String language) {
        return new Api<>(getApi().getTranslatedMessage(userChatId, messageId, language));
    }

    public static Api<List<Country>> getCountries() {
        return new Api<>(getApi().getCountries());
    }

    public static Api<MessageRepo> updateProfileBot(String userChatId, String messageId, RequestBody requestBody) {
        return new Api<>(getApi().updateProfileBot(userChatId, messageId, requestBody));
    }

    public static Api<ProfileBotSchemasRepo> getProfileBotSchemas(String pluginId) {
        return new Api<>(getApi().getProfileBotSchemas(pluginId));
    }

    public static Api<UserRepo> updateUser(RequestBody body) {
        return new Api<>(getApi().updateUser(body));
    }

    public static Api<Void> closePopUp() {
        return new Api<>(getApi().closePopUp());
    }


    /**
     * Returns an ApiCaller around the raw service observable, without the scheduler and buffering
     * operators the Api constructor adds.
     */
    public static ApiCaller<AppMessengerUri> getMessengerConnect2(String appMessengerName) {
        return new ApiCaller<>(getApi().getMessengerConnect(appMessengerName));
    }

    /**
     * url may be null and is forwarded unchanged.
     */
    public static Api<Void> sendCampaignClickEvent(String marketingId, String userId, @Nullable String url) {
        return new Api<>(getApi().campaignClick(marketingId, userId, url));
    }

    public static Api<Void> sendCampaignViewEvent(String marketingId) {
        return new Api<>(getApi().campaignView(marketingId));
    }

    public static Api<Void> oneTimeMsgClick(String marketingId, String userId, @Nullable String url) {
        return new Api<>(getApi().oneTimeMsgClick(marketingId, userId, url));
    }

    public static Api<Void> oneTimeMsgView(String marketingId) {
        return new Api<>(getApi().oneTimeMsgView(marketingId));
    }

    /**
     * tags may be null and is forwarded to the service as is.
     */
    public static Api<UserRepo> addTags(@Nullable List<String> tags) {
        return new Api<>(getApi().addTags(tags));
    }

    public static Api<UserRepo> removeTags(@Nullable List<String> tags) {
        return new Api<>(getApi().removeTags(tags));
    }

    public static Api<Void> deleteToken(String key, @Nullable String userId) {
        return new Api<>(getApi().deleteToken(key, userId));
    }

    public static Api<ManagersRepo> getManagers(List<String> managerIds) {
        return new Api<>(getApi().getManagers(managerIds));
    }

    /**
     * Like the other ApiCaller methods, this skips the operators the Api constructor applies.
     */
    public static ApiCaller<LoungeMediaRepo> getLoungeMedia(String pluginId, List<String> types) {
        return new ApiCaller<>(getApi().getLoungeMedia(pluginId, types));
    }

    public static ApiCaller<MessagesRepo> getMessages2(String userChatId, @Nullable String since, Integer limit, String sortOrder) {
        return new ApiCaller<>(getApi().getMessages(userChatId, since, limit, sortOrder));
    }

    // Joins the chat socket, then loads the chat and its latest messages together
    public static ApiCaller<UserChatBundleRepo> getMessages(String chatId) {
        // zipWith subscribes to the message request at the same time as the join chain, so only
        // the chat fetch waits for the socket join. Messages are requested in DESC order with no
        // since value, up to Const.MESSAGE_FETCH_LIMIT. The bundle is built only after both sides
        // emit, and an error on either side fails the whole call.
        return new ApiCaller<>(
            SocketManager.createJoinObservable(chatId)
            .flatMap(res -> getApi().getUserChat(chatId))
            .zipWith(
                getApi().getMessages(chatId, null, Const.MESSAGE_FETCH_LIMIT, "DESC"),
                UserChatBundleRepo::new
            )
        );
    }

    public static ApiCaller<MessageRepo> deleteMessage2(String userChatId, String messageId) {
        return new ApiCaller<>(getApi().deleteMessage(userChatId, messageId));
    }

    public static ApiCaller<UserChatRepo> createUserChat2(String pluginId, @Nullable String page) {
        return new ApiCaller<>(getApi().createUserChat(pluginId, page));
    }

    public static ApiCaller<UserChatRepo> createSupportBotUserChat(String supportBotId, @Nullable String revisionId, @Nullable String page) {
        // PluginSelector.getId() supplies the plugin id sent with the request.
        return new ApiCaller<>(getApi().createSupportBotUserChat(supportBotId, revisionId, page, PluginSelector.getId()));
    }

    /**
     * userChatId may be null and is passed through as given.
     */
    public static ApiCaller<MessageRepo> clickSupportBot(@Nullable String userChatId, String messageId, int index) {
        return new ApiCaller<>(getApi().clickSupportBot(userChatId, messageId, index));
    }

    public static ApiCaller<MessageRepo> updateProfileBot2(String userChatId, String messageId, RequestBody requestBody) {
        return new ApiCaller<>(getApi().updateProfileBot(userChatId, messageId, requestBody));
    }

    public static ApiCaller<Void> read2(String chatId) {
        return new ApiCaller<>(getApi().read(chatId));
    }

    public static ApiCaller<LoungeChatsRepo> getLoungeData2(String pluginId, @Nullable String page) {
        // Both requests start together when subscribed. The result pairs the lounge with up to 50
        // user chats in DESC order, and it fails if either request fails.
        return new ApiCaller<>(
            Observable.zip(
                getApi().getLounge(pluginId, page),
                getApi().getUserChats("DESC", null, 50),
                LoungeChatsRepo::new
            )
        );
    }

    public static ApiCaller<Void> leaveUserChat(String userChatId) {
        return new ApiCaller<>(getApi().leaveUserChat(userChatId));
    }

    public static ApiCaller<UserChatRepo> handleUserChat(String userChatId, @Nullable String page) {
        // As in createSupportBotUserChat, the plugin id comes from PluginSelector rather than from
        // the caller.
        return new ApiCaller<>(getApi().handleUserChat(userChatId, PluginSelector.getId(), page));
    }
}
