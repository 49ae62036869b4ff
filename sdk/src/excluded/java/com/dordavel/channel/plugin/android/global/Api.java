/*
 * Wraps network observables from three lazily created service clients into a fluent request object
 * that buffers backpressure, subscribes on the io scheduler and delivers results on the Android
 * main thread. A caller picks one of the static factory methods, can tag the request with runBy
 * and cancelBy, then calls run, which hands the observable, subscriber and action types to
 * Action.apiSubscribe. Several factories chain calls: upload then send a message, a marketing
 * lookup then chat creation, or a socket join then a chat fetch. Others zip two calls into one
 * combined result. The methods returning ApiCaller pass the raw observable to ApiCaller instead of
 * going through this class's constructor chain.
 */
package com.dordavel.channel.plugin.android.global;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.model.repo.EmptyRepo;
import com.dordavel.channel.plugin.android.model.repo.LoungeChatsRepo;
import com.dordavel.channel.plugin.android.model.repo.LoungeMediaRepo;
import com.dordavel.channel.plugin.android.model.repo.ManagersRepo;
import com.dordavel.channel.plugin.android.model.repo.MessageRepo;
import com.dordavel.channel.plugin.android.model.repo.MessagesRepo;
import com.dordavel.channel.plugin.android.model.repo.PluginRepo;
import com.dordavel.channel.plugin.android.model.repo.ProfileBotSchemasRepo;
import com.dordavel.channel.plugin.android.model.repo.SupportBotRepo;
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
 * E is the type each emission carries to the RestSubscriber given to run.
 */
public class Api<E> {
  /**
   * Assigned only in the constructor, with buffering and thread switching already attached, so
   * every run subscribes to the same prepared chain.
   */
  private Observable<E> observable;
  /**
   * Stays null unless runBy is called, and is passed to Action.apiSubscribe as it stands.
   */
  private @Nullable ActionType actionType;
  private @Nullable ActionType[] cancelTypes;

  /**
   * These static clients are shared by every instance and built on first use by the matching
   * getter.
   */
  private static @Nullable ChannelApi channelApi;
  private static @Nullable SimpleChannelApi simpleChannelApi;
  private static @Nullable MediaChannelApi mediaChannelApi;

  /**
   * Creates the client through ServiceFactory.create on the first call and returns that cached
   * instance afterwards; most factories below go through it.
   */
  public static ChannelApi getApi() {
    if (channelApi == null) {
      channelApi = ServiceFactory.create();
    }
    return channelApi;
  }

  /**
   * Only trackEvent and touch use this client.
   */
  public static SimpleChannelApi getSimpleApi() {
    if (simpleChannelApi == null) {
      simpleChannelApi = ServiceFactory.simpleCreate();
    }
    return simpleChannelApi;
  }

  /**
   * Only uploadFile uses this client, for the upload step.
   */
  public static MediaChannelApi getMediaApi() {
    if (mediaChannelApi == null) {
      mediaChannelApi = ServiceFactory.mediaCreate();
    }
    return mediaChannelApi;
  }

  public static boolean isRunning(ActionType actionType) {
    return Action.isRunning(actionType);
  }

  /**
   * subscribeOn moves the request work onto the io scheduler. observeOn switches the callbacks to
   * the main thread, so a subscriber may update the UI. onBackpressureBuffer holds emissions that
   * arrive faster than they are consumed.
   */
  public Api(Observable<E> observable) {
    this.observable = observable
        .onBackpressureBuffer()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Returns this for chaining. It must come before run, because run reads the field at the moment
   * it is called.
   */
  public Api<E> runBy(@Nullable ActionType actionType) {
    this.actionType = actionType;
    return this;
  }

  /**
   * Called with no arguments it stores an empty array, not null.
   */
  public Api<E> cancelBy(ActionType... cancelTypes) {
    this.cancelTypes = cancelTypes;
    return this;
  }

  /**
   * Each call makes a new subscription on the same observable.
   */
  public Subscription run(RestSubscriber<E> restSubscriber) {
    return Action.apiSubscribe(observable, restSubscriber, actionType, cancelTypes);
  }

  public Subscription run() {//just subscribe with default nothing subscriber
    return Action.apiSubscribe(observable, new RestSubscriber<>(), actionType, cancelTypes);
  }

  // Api List
  public static Api<PluginRepo> boot(@Nullable BootConfig bootConfig, @Nullable BootCallback bootCallback) {
    // The first branch checks the latest package info for this package name and version before
    // booting. If BootManager.isValidVersion or isValidPlugin returns false, the filter drops the
    // item and the stream completes without emitting a PluginRepo.
    if (CompareUtils.isSame("production", "production") && CompareUtils.isSame("release", "release")) {
      return new Api<>(getApi().getLastestPackage("com.dordavel.channel.plugin.android", "8.4.1")
          .filter(packageRepo -> BootManager.isValidVersion(packageRepo, bootCallback))
          .flatMap(packageRepo -> BootManager.bootPlugin(bootConfig))
          .filter(pluginRepo -> BootManager.isValidPlugin(pluginRepo, bootCallback)));
    } else {
      // This branch skips the version check and only validates the booted plugin.
      return new Api<>(BootManager.bootPlugin(bootConfig)
          .filter(pluginRepo -> BootManager.isValidPlugin(pluginRepo, bootCallback)));
    }
  }

  /**
   * The body and session header are passed unchanged to the client.
   */
  public static Api<EmptyRepo> sendToken(@Body RequestBody body, @Header("x-session") String xSession) {
    return new Api<>(getApi().sendToken(body, xSession));
  }
  public static Api<Void> trackEvent(String osVersion, String deviceModelName, String ip, String sessionJwt) {
    return new Api<>(getSimpleApi().trackEvent(osVersion, deviceModelName, ip, sessionJwt));
  }

  public static Api<UserChatsRepo> getUserChats(String state, String botEnabled, Integer limit, boolean closed) {
    return new Api<>(getApi().getUserChats(state, botEnabled, limit, closed));
  }
  /**
   * This overload adds nextValue and calls the paging endpoint getUserChatsNext.
   */
  public static Api<UserChatsRepo> getUserChats(String state, String botEnabled, Integer limit, boolean closed, String nextValue) {
    return new Api<>(getApi().getUserChatsNext(state, botEnabled, limit, closed, nextValue));
  }
  public static Api<UserRepo> touch(String xSession, String xAppVersion) {
    return new Api<>(getSimpleApi().touch(xSession, xAppVersion));
  }
  public static Api<UserChatRepo> getUserChat(String id) {
    return new Api<>(getApi().getUserChat(id));
  }
  public static Api<UserChatRepo> removeUserChat(String userChatId) {
    return new Api<>(getApi().removeUserChat(userChatId));
  }
  /**
   * A null sinceValue is passed through to the client unchanged.
   */
  public static Api<MessagesRepo> getMessages(String chatId, @Nullable String sinceValue, Integer limit, String sort) {
    return new Api<>(getApi().getMessages(chatId, sinceValue, limit, sort));
  }
  public static Api<UserChatRepo> createUserChat(String pluginKey, @Nullable String landingUrl) {
    return new Api<>(getApi().createUserChat(pluginKey, landingUrl));
  }

  public static Api<UserChatRepo> createSupportBotUserChat(String userChatId, @Nullable String supportBotId) {
    return new Api<>(getApi().createSupportBotUserChat(userChatId, supportBotId));
  }

  public static Api<MessageRepo> sendMessage(String userChatId, RequestBody body) {
    return new Api<>(getApi().sendMessage(userChatId, body));
  }
  /**
   * The file is uploaded first through the media client under the name from progressBody. flatMap
   * then sends a message whose form body holds requestId and a one-element "files" list with the
   * uploaded file object. If the upload fails, no message is sent.
   */
  public static Api<MessageRepo> uploadFile(String pluginId, String userChatId, String requestId, ProgressRequestBody progressBody) {
    return new Api<>(getMediaApi().uploadFile(pluginId, userChatId, progressBody.getName(), progressBody)
        .flatMap(fileObject -> getApi().sendMessage(userChatId, RequestUtils.form()
            .set("requestId", requestId)
            .set("files", Collections.singletonList(fileObject))
            .create())));
  }
  public static Api<MessageRepo> closeUserChat(String chatId, @Nullable String actionName, String requestId) {
    return new Api<>(getApi().closeUserChat(chatId, actionName, requestId));
  }
  public static Api<MessageRepo> reviewUserChat(String chatId, @Nullable String actionName, String requestId, String review) {
    return new Api<>(getApi().reviewUserChat(chatId, actionName, requestId, review));
  }
  public static Api<MessageRepo> submitButtonAction(String userChatId,  @Nullable String buttonId, @Nullable String blockId, @Nullable String requestId) {
    return new Api<>(getApi().submitButtonAction(userChatId, buttonId, blockId, requestId));
  }
  /**
   * Emits Void, so the subscriber sees completion or an error but no payload.
   */
  public static Api<Void> read(String chatId) {
    return new Api<>(getApi().read(chatId));
  }

  public static Api<TranslationRepo> getTranslatedMessage(String chatId, String messageId, String targetLanguage) {
    return new Api<>(getApi().getTranslatedMessage(chatId, messageId, targetLanguage));
  }

  public static Api<List<Country>> getCountries() {
    return new Api<>(getApi().getCountries());
  }

  public static Api<MessageRepo> updateProfileBot(String chatId, String requestId, RequestBody body) {
    return new Api<>(getApi().updateProfileBot(chatId, requestId, body));
  }

  public static Api<ProfileBotSchemasRepo> getProfileBotSchemas(String pluginKey) {
    return new Api<>(getApi().getProfileBotSchemas(pluginKey));
  }

  public static Api<UserRepo> updateUser(RequestBody body) {
    return new Api<>(getApi().updateUser(body));
  }

  public static Api<Void> closePopUp() {
    return new Api<>(getApi().closePopUp());
  }

  /**
   * zip subscribes to the lounge request and to a chats request with limit 50. It pairs their
   * first emissions into a LoungeChatsRepo, and an error from either call fails the whole result.
   */
  public static Api<LoungeChatsRepo> getLoungeData(String pluginId, @Nullable String with, boolean closed) {
    return new Api<>(
        Observable.zip(
            getApi().getLounge(pluginId, with),
            getApi().getUserChats("updatedAt", "DESC", 50, closed),
            LoungeChatsRepo::new));
  }

  public static Api<AppMessengerUri> getMessengerConnect(String uri) {
    return new Api<>(getApi().getMessengerConnect(uri));
  }

  /**
   * Calls the same endpoint as getMessengerConnect but wraps it in ApiCaller.
   */
  public static ApiCaller<AppMessengerUri> getMessengerConnect2(String uri) {
    return new ApiCaller<>(getApi().getMessengerConnect(uri));
  }

  /**
   * The id that reaches chat creation comes from the marketing lookup when present. For example, a
   * campaign lookup that returns bot id "b1" uses "b1", while a lookup whose bot or id is null
   * falls back to the supportBotId argument.
   */
  public static Api<MessageRepo> createMarketingSupportBotUserChat(String userChatId, String supportBotId, @Nullable String marketingType, @Nullable String marketingId) {
    // If the marketing lookup is empty because marketingType is null or not a known type, map never
    // runs. In that case no user chat is created and supportBotId is not used.
    return new Api<>(Api.getMarketingSupportBot(marketingType, marketingId)
        .map(supportBotRepo -> {
          // Both the bot and its id are checked, so a repo with a bot but no id still takes the
          // fallback.
          if (supportBotRepo.getSupportBot() != null && supportBotRepo.getSupportBot().getId() != null) {
            return supportBotRepo.getSupportBot().getId();
          } else {
            return supportBotId;
          }
        })
        .flatMap(id -> getApi().createMarketingSupportBotUserChat(userChatId, id)));
  }

  /**
   * The language may be null and is forwarded unchanged.
   */
  public static Api<Void> sendCampaignClickEvent(String campaignId, String marketingId, @Nullable String language) {
    return new Api<>(getApi().campaignClick(campaignId, marketingId, language));
  }
  public static Api<Void> sendCampaignViewEvent(String campaignId) {
    return new Api<>(getApi().campaignView(campaignId));
  }

  public static Api<Void> oneTimeMsgClick(String oneTimeId, String marketingId, @Nullable String language) {
    return new Api<>(getApi().oneTimeMsgClick(oneTimeId, marketingId, language));
  }
  public static Api<Void> oneTimeMsgView(String oneTimeId) {
    return new Api<>(getApi().oneTimeMsgView(oneTimeId));
  }

  /**
   * The tags list may be null and is handed to the client unchanged. addTags and removeTags both
   * return the updated user.
   */
  public static Api<UserRepo> addTags(@Nullable List<String> tags) {
    return new Api<>(getApi().addTags(tags));
  }
  public static Api<UserRepo> removeTags(@Nullable List<String> tags) {
    return new Api<>(getApi().removeTags(tags));
  }

  /**
   * The access token may be null and is forwarded as is.
   */
  public static Api<Void> deleteToken(String xAppVersion, @Nullable String xAccessToken) {
    return new Api<>(getApi().deleteToken(xAppVersion, xAccessToken));
  }

  public static Api<MessageRepo> deleteMessage(String chatId, String messageId) {
    return new Api<>(getApi().deleteMessage(chatId, messageId));
  }

  /**
   * One request fetches all the given manager ids.
   */
  public static Api<ManagersRepo> getManagers(List<String> managerIds) {
    return new Api<>(getApi().getManagers(managerIds));
  }

  /**
   * Picks the endpoint from marketingType: "campaign" goes to the campaign support bot, and
   * "oneTimeMsg" goes to the one-time message support bot. marketingId is forwarded even when
   * null.
   */
  private static Observable<SupportBotRepo> getMarketingSupportBot(@Nullable String marketingType, @Nullable String marketingId) {
    if (marketingType != null) {
      switch (marketingType) {
        case "campaign":
          return getApi().getCampaignSupportBot(marketingId);
        case "oneTimeMsg":
          return getApi().getOneTimeMessageSupportBot(marketingId);
      }
    }
    // Reached for a null type or any other string. It returns an observable that completes at once
    // without emitting.
    return Observable.empty();
  }

  /**
   * The whole list of with values goes to the client in a single call.
   */
  public static ApiCaller<LoungeMediaRepo> getLoungeMedia(String pluginId, List<String> with) {
    return new ApiCaller<>(getApi().getLoungeMedia(pluginId, with));
  }

  /**
   * Same request as getMessages with four arguments, but wrapped in ApiCaller.
   */
  public static ApiCaller<MessagesRepo> getMessages2(String chatId, @Nullable String sinceValue, Integer limit, String sort) {
    return new ApiCaller<MessagesRepo>(getApi().getMessages(chatId, sinceValue, limit, sort));
  }

  /**
   * The chat fetch starts only after the socket join observable emits. zipWith subscribes to the
   * message fetch (newest first, Const.MESSAGE_FETCH_LIMIT items) at the same time as the join
   * chain, so the two run side by side. Their first results are combined into a
   * UserChatBundleRepo.
   */
  public static ApiCaller<UserChatBundleRepo> getMessages(String chatId) {
    return new ApiCaller<>(
        SocketManager.createJoinObservable(chatId)
            .flatMap(aBoolean -> getApi().getUserChat(chatId))
            .zipWith(getApi().getMessages(chatId, null, Const.MESSAGE_FETCH_LIMIT, "DESC"), UserChatBundleRepo::new)
    );
  }

  public static ApiCaller<MessageRepo> deleteMessage2(String chatId, String messageId) {
    return new ApiCaller<>(getApi().deleteMessage(chatId, messageId));
  }

  /**
   * Unlike the Api overload, this one has no fallback id. It reads the bot id straight from the
   * lookup result, and it creates nothing when the lookup is empty.
   */
  public static ApiCaller<MessageRepo> createMarketingSupportBotUserChat(@Nullable String userChatId, @Nullable String marketingType, @Nullable String marketingId) {
    return new ApiCaller<>(getMarketingSupportBot(marketingType, marketingId)
        .flatMap(supportBotRepo -> getApi().createMarketingSupportBotUserChat(userChatId, supportBotRepo.getSupportBot().getId())));
  }

  /**
   * Same zipped pair of requests as getLoungeData, returned as an ApiCaller.
   */
  public static ApiCaller<LoungeChatsRepo> getLoungeData2(String pluginId, @Nullable String with, boolean closed) {
    return new ApiCaller<>(
        Observable.zip(
            getApi().getLounge(pluginId, with),
            getApi().getUserChats("updatedAt", "DESC", 50, closed),
            LoungeChatsRepo::new
        )
    );
  }
}
