/*
 * Runs a single chat screen. It loads the chat's message history, keeps it current from socket
 * events, and passes the user's sends to the chat's manager. Binders start only when a chat id
 * exists. Each time the socket reports READY, fetchMessages loads the newest page, holding live
 * messages in tempQueue until the page arrives, then merges and sorts them for the adapter model.
 * chatState decides whether a live message is queued or shown, and a disconnect or shutdown resets
 * the state, the queue and the older-page cursor. prev drives fetchPrevMessages, which keeps
 * loading older pages while the list still cannot scroll.
 */
package com.dordavel.channel.plugin.android.activity.chat2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.action.ChatAction;
import com.dordavel.channel.plugin.android.activity.chat.binder.ChatHeaderBinder;
import com.dordavel.channel.plugin.android.activity.chat.binder.ChatInteractionBinder;
import com.dordavel.channel.plugin.android.activity.chat.contract.ChatAdapterContract;
import com.dordavel.channel.plugin.android.activity.chat.enumerate.ChatState;
import com.dordavel.channel.plugin.android.activity.chat.manager.ChatManager;
import com.dordavel.channel.plugin.android.activity.chat.manager.ChatManagerInterface;
import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendActionItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendFileItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendTextItem;
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType;
import com.dordavel.channel.plugin.android.base.AbstractAdapterPresenter;
import com.dordavel.channel.plugin.android.bind.BindAction;
import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.enumerate.Transition;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.global.RxBus;
import com.dordavel.channel.plugin.android.model.repo.MessagesRepo;
import com.dordavel.channel.plugin.android.model.repo.UserChatRepo;
import com.dordavel.channel.plugin.android.model.rest.ActionButton;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;
import com.dordavel.channel.plugin.android.selector.ChatSelector;
import com.dordavel.channel.plugin.android.selector.SocketSelector;
import com.dordavel.channel.plugin.android.util.CompareUtils;
import com.dordavel.com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatPresenter2 extends AbstractAdapterPresenter<ChatContract2.View, ChatAdapterContract.View, ChatAdapterContract.Model> implements ChatContract2.Presenter {

  /**
   * When null, init only shows loading, and most fetch, send and delete paths are skipped.
   */
  @Nullable private String chatId;
  @Nullable private String presetMessage;

  /**
   * Starts DISCONNECTED, and onReceiveMessage has no case for that state, so live messages that
   * arrive before the first fetch starts are dropped.
   */
  private ChatState chatState = ChatState.DISCONNECTED;
  /**
   * Non-null only from initQueue in fetchMessages until that fetch succeeds or fails, or until a
   * disconnect or shutdown clears it.
   */
  @Nullable private ArrayList<Message> tempQueue;

  /**
   * Comes from the newest-page response and is passed to the adapter model with that page and with
   * every older page.
   */
  @Nullable private Session lastReadSession;
  /**
   * Cursor for the next older page. Null means there are no older pages or the state was reset,
   * and fetchPrevMessages then does nothing.
   */
  @Nullable private String prev;

  @Nullable private ChatHeaderBinder chatHeaderBinder;
  @Nullable private ChatInteractionBinder chatInteractionBinder;

  @Nullable private Message lastMessage;

  public ChatPresenter2(ChatContract2.View view,
                        ChatAdapterContract.View adapterView,
                        ChatAdapterContract.Model adapterModel,
                        @Nullable String chatId,
                        @Nullable String presetMessage) {
    super(view, adapterView, adapterModel);
    this.chatId = chatId;
    this.presetMessage = presetMessage;
  }

  /**
   * Looked up by the current chatId on every call; it is not cached.
   */
  private ChatManagerInterface getChatManager() {
    return ChatManager.get(chatId);
  }

  @Override
  public void init() {
    // Loading is shown even with no chatId, and in that case nothing later changes it.
    view.onFetchStateChange(FetchState.LOADING);
    if (chatId != null) {
      initUserChat();
    }
  }

  @Override
  public void createMarketingSupportBotUserChat() {
    if (chatInteractionBinder != null) {
      Message marketingMessage = chatInteractionBinder.getMarketingMessage();
      if (chatId != null
          && marketingMessage != null
          && marketingMessage.getMarketing() != null) {
        if (!isRunning(BindAction.CREATE_CHAT)) {
          view.showProgress();
          Api.createMarketingSupportBotUserChat(
              chatId,
              marketingMessage.getMarketing().getType(),
              marketingMessage.getMarketing().getId())
              .onComplete(() -> view.hideProgress())
              .call(repo -> {
                adapterModel.addMessage(repo.getMessage());
                if (chatInteractionBinder != null) {
                  chatInteractionBinder.setMarketingMessage(repo.getMessage());
                }
              })
              .bind(this, BindAction.CREATE_CHAT);
        }
      }
    }
  }

  private void initUserChat() {
    initUserChat(null);
  }

  private void initUserChat(@Nullable Message initMessage) {
    // Status Binder
    SocketSelector.bindSocket(socketStatus -> {
      if (socketStatus == SocketStatus.READY) {
        fetchMessages();
      }
    }).bind(this, BindAction.BIND_SOCKET);

    // Typing Binder
    if (chatId != null) {
      ChatSelector.bindHostTyping(chatId, given -> {
        // Raw cast; the typing binder's value is taken to be a List.
        List typings = (List) given;
        adapterModel.setTypings(typings);
      }).bind(this);
    }

    // Header Binder
    chatHeaderBinder = new ChatHeaderBinder(showAssignee -> {
      view.switchHeader(showAssignee);
    }).bind(this);

    // ChatInteraction Binder
    chatInteractionBinder = new ChatInteractionBinder(
        initMessage,
        chatInteractionState -> {
          view.onChatInteractionStateChange(chatInteractionState);
        }).bind(this);

    // RxBus
    RxBus.bind(this::onSocketReceived, this);
  }

  private void fetchMessages() {
    if (chatId != null) {
      chatState = ChatState.FETCHING;
      // The queue opens before the request is made, so messages arriving while it is in flight are
      // buffered instead of lost.
      initQueue();
      Api.getMessages(chatId)
          .onError(ex -> {
            chatState = ChatState.DISCONNECTED;
            // A 4xx error closes the screen, and any other error shows the failed state; both
            // discard the buffered messages.
            if (ex.is4xxClientError()) {
              view.finish();
            } else {
              view.onFetchStateChange(FetchState.FAILED);
            }
            clearQueue();
          })
          .call(repo -> {
            chatState = ChatState.NEWEST;

            UserChatRepo userChatRepo = repo.getUserChatRepo();
            MessagesRepo messagesRepo = repo.getMessagesRepo();
            // May finish the screen if the chat was removed, but the rest of this callback still
            // runs.
            onUserChatChanged(userChatRepo.getUserChat());

            lastReadSession = userChatRepo.getSession();
            // The response's next cursor points to older messages, so it becomes prev.
            prev = messagesRepo.getNext();

            ArrayList<Message> appendMessages = new ArrayList<>(messagesRepo.getMessages());
            if (tempQueue != null) {
              appendMessages.addAll(tempQueue);
              clearQueue();
            }

            // Sorting by creation time slots buffered live messages into place. For example,
            // fetched messages at 10 and 30 plus a queued one at 20 end up as 10, 20, 30.
            Collections.sort(appendMessages,
                (o1, o2) -> CompareUtils.compare(o1.getCreatedAt(), o2.getCreatedAt()));

            adapterModel.setMessages(appendMessages, getChatManager().getUnsentItems(), lastReadSession, messagesRepo.getNext());

            // support bot handle
            Message lastMessage = messagesRepo.getPrev() == null
                && !appendMessages.isEmpty()
                ? appendMessages.get(appendMessages.size() - 1) : null;

            if (chatInteractionBinder != null) {
              chatInteractionBinder.setMarketingMessage(lastMessage);
            }

            view.scrollToBottom();
            view.onFetchStateChange(FetchState.COMPLETE);
            ChatAction.read(chatId);

            // If older pages exist but the list does not fill the screen, the FETCH_MESSAGES
            // binding is dropped first. Without that, fetchPrevMessages would see it as running
            // and refuse to load.
            if (messagesRepo.getNext() != null
                && !view.isScrollable()) {
              // remove fetch action
              unbind(BindAction.FETCH_MESSAGES);
              fetchPrevMessages();
            }
          })
          .bind(this, BindAction.FETCH_MESSAGES);
    }
  }

  @Override
  public void fetchPrevMessages() {
    // Skips loading while the newest-page fetch or an earlier older-page fetch is still bound, or
    // once no cursor is left.
    if (chatId != null
        && !isRunning(BindAction.FETCH_MESSAGES)
        && prev != null) {
      Api.getMessages2(chatId, prev, Const.MESSAGE_FETCH_LIMIT, "DESC")
          .call(repo -> {
            // The cursor moves forward before the page is added, so the next call asks for the
            // page after this one.
            prev = repo.getNext();
            adapterModel.addMessages(repo.getMessages(), lastReadSession, repo.getNext());
            // Repeats one page at a time until the list can scroll or no older page remains. Each
            // round unbinds the previous request so the guard lets it through.
            if (repo.getNext() != null && !view.isScrollable()) {
              // remove prev load action
              unbind(BindAction.FETCH_MESSAGES);
              fetchPrevMessages();
            }
          })
          .bind(this, BindAction.FETCH_MESSAGES);
    }
  }

  private void onSocketReceived(Object object) {
    if (object instanceof UserChat) {
      UserChat userChat = (UserChat) object;
      if (chatId != null
          && chatId.equals(userChat.getId())) {
        onUserChatChanged(userChat);
      }
    }
    if (object instanceof Message) {
      Message message = (Message) object;
      if (chatId != null
          && chatId.equals(message.getChatId())) {
        onReceiveMessage(message);
      }
    }
  }

  private void onUserChatChanged(final UserChat userChat) {
    // A removed chat closes with no transition, and the binders are not updated.
    if (userChat.isStateRemoved()) {
      view.finish(Transition.NONE);
      return;
    }

    if (chatHeaderBinder != null) {
      chatHeaderBinder.setUserChat(userChat);
    }
    if (chatInteractionBinder != null) {
      chatInteractionBinder.setUserChat(userChat);
    }
    view.onChatStateChange(userChat);
  }

  @Override
  protected void handleAction(ActionType actionType) {
    switch (actionType) {
      case SOCKET_DISCONNECTED:
      case SHUTDOWN:
        // FAILED is shown only if a fetch was still bound when the connection went away.
        if (isRunning(BindAction.FETCH_MESSAGES)) {
          view.onFetchStateChange(FetchState.FAILED);
          unbind(BindAction.FETCH_MESSAGES);
        }
        clearQueue();  // 소켓 끊길 때 queue 초기화
        chatState = ChatState.DISCONNECTED;
        // Older-page loading stops until the next successful fetch sets a new cursor.
        prev = null;
        break;
      default:
        break;
    }
  }

  private void onReceiveMessage(Message message) {
    // DISCONNECTED matches no case, so the message is dropped and is expected to come back with
    // the refetch after READY.
    switch (chatState) {
      case FETCHING:
        if (tempQueue != null) {
          tempQueue.add(message);
        }
        break;
      case NEWEST:
        // Read before adding, because adding the message can change whether the list counts as at
        // the bottom.
        boolean isScrollOnBottom = view.isScrollOnBottom();
        // Data
        adapterModel.addMessage(message);

        // UI
        if (isScrollOnBottom) {
          view.scrollToBottom();
        } else {
          if (!CompareUtils.isSame(message.getPersonType(), "user")) {
          }
        }

        // support bot handle
        if (chatInteractionBinder != null) {
          // Every live message shown in the NEWEST state becomes the interaction binder's
          // marketing message.
          chatInteractionBinder.setMarketingMessage(message);
        }
        break;
    }
  }

  @Override
  public void onActionClick(@NonNull String actionType, @NonNull ActionButton actionButton) {
    // Reopen buttons on solve or close actions are handled locally and are not sent as an action
    // message.
    if (CompareUtils.exists(actionType, new String[]{"userChat.solve", "userChat.close"}) && CompareUtils.isSame(actionButton.getKey(), "reopen")) {
      // reopen 관련 액션은 전용 처리
      reopenChat(actionButton);
      return;
    }

    if (chatId != null) {
      getChatManager().sendMessage(new SendActionItem(chatId, actionType, actionButton));
    }
    view.scrollToBottom();
  }

  private void reopenChat(@NonNull ActionButton actionButton) {
    // Clears the message's actions, adds it to the adapter model again and opens temporary input,
    // with no network call.
    Message message = actionButton.getMessage();
    message.clearAction();

    adapterModel.addMessage(message);

    if (chatInteractionBinder != null) {
      chatInteractionBinder.setTemporaryInputOpened(true);
    }

    view.scrollToBottom();
  }

  @Override
  public void deleteMessage(String messageId) {
    if (chatId != null) {
      // The server's returned message replaces the shown item; if the response has no message,
      // nothing changes.
      Api.deleteMessage2(chatId, messageId)
          .call(repo -> {
            if (repo.getMessage() != null) {
              adapterModel.updateItem(new ChatMessageItem(repo.getMessage()));
            }
          })
          .bind(this);
    }
  }

  @Override
  public void sendText(String message) {
    if (chatId != null) {
      getChatManager().sendMessage(new SendTextItem(chatId, message));
    }
    view.scrollToBottom();
  }

  @Override
  public void resend(SendItem item) {
    if (chatId != null) {
      getChatManager().resend(item);
    }
    view.scrollToBottom();
  }

  @Override
  public void removeFailedItem(SendItem item) {
    // Not guarded by chatId, unlike the send paths.
    getChatManager().remove(item);
  }

  @Override
  public void uploadFiles(List<PhotoItem> photoItems) {
    if (photoItems != null) {
      // Each file's index is its position in the picked list. Items are built even with a null
      // chatId but are sent only when one exists.
      List<SendItem> items = Stream.of(photoItems)
          .<SendItem>mapIndexed((index, photoItem) -> new SendFileItem(chatId, index, photoItem.getUri(), photoItem.getName(), photoItem.getSize()))
          .toList();

      if (chatId != null) {
        getChatManager().sendMessages(items);
      }
      view.scrollToBottom();
    }
  }

  @Override
  public void cancelSendingFile(SendFileItem item) {
    // A failed file is removed from the manager; any other file cancels the manager's most recent
    // sending file, whichever item was passed.
    if (item.getType() == MessageType.FAILED_FILE) {
      removeFailedItem(item);
    } else {
      getChatManager().cancelRecentSendingFile();
    }
  }

  private void initQueue() {
    // Clearing first discards any queue left over from an earlier fetch.
    clearQueue();
    tempQueue = new ArrayList<>();
  }

  private void clearQueue() {
    if (tempQueue != null) {
      tempQueue.clear();
      tempQueue = null;
    }
  }
}
