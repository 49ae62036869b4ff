/*
 * Keeps one Socket.IO connection to the chat server for the plugin, authenticates it, and turns
 * server events into RxBus posts. Every public static method works on the single instance made by
 * create and does nothing (isReady returns false) before create or after destroy. The flow is:
 * connect opens a websocket, onConnect sends "authentication", and the server's "ready" sets the
 * ready flag, starts the heartbeat and drops pending retries. The library's own reconnection is
 * off: error and disconnect listeners put a token in a one-slot queue, and a Timer polling every
 * 500 ms waits a growing delay before calling connectSocket again. Model events ("create",
 * "update", "delete") are parsed with Gson and posted as ChannelModelBus, and "push" events become
 * PushBus notifications.
 */
package com.dordavel.channel.plugin.android.socket;

import android.app.Application;
import android.os.Looper;

import com.dordavel.channel.plugin.android.ChannelStore;
import com.dordavel.channel.plugin.android.enumerate.Command;
import com.dordavel.channel.plugin.android.event.ChannelModelBus;
import com.dordavel.channel.plugin.android.event.CommandBus;
import com.dordavel.channel.plugin.android.event.PushBus;
import com.dordavel.channel.plugin.android.event.RxBus;
import com.dordavel.channel.plugin.android.model.rest.Bot;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Manager;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.ReferMessage;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.model.rest.WebPage;
import com.dordavel.channel.plugin.android.network.ServiceFactory;
import com.dordavel.channel.plugin.android.util.L;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.lang.StringUtils;
import com.dordavel.com.google.gson.Gson;
import com.dordavel.io.socket.client.IO;
import com.dordavel.io.socket.client.Socket;
import com.dordavel.io.socket.client.SocketIOException;
import com.dordavel.io.socket.emitter.Emitter;
import com.dordavel.io.socket.engineio.client.EngineIOException;
import com.dordavel.rx.Observable;
import com.dordavel.rx.Subscriber;
import com.dordavel.rx.Subscription;

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {
  /**
   * The only instance; set by create and cleared by destroy, which lets a later create build a
   * fresh one.
   */
  private static SocketManager socketManager;
  private Socket socket;
  /**
   * True when the disconnect was asked for on purpose (public disconnect, unauthorized, missing
   * identity); onDisconnect then skips queuing a reconnect. onConnect resets it to false.
   */
  private AtomicBoolean forceDisconnect;
  private AtomicBoolean ready; // true : authenticated & ready
  private Subscription heartbeat;
  /**
   * Capacity 1, so many failures in a row collapse into one pending reconnect; add throws when the
   * slot is full and enqueueReconnect swallows that, dropping the duplicate.
   */
  private BlockingQueue<Integer> reconnectQueue;
  private Timer reconnectConsumer;
  /**
   * Milliseconds waited before each reconnect, indexed by attemptCount and capped at the last
   * entry: the first retry waits 100, the fifth (count 4) waits 7000, and the seventh and later
   * wait 10000.
   */
  private int[] attemptDelay = new int[] {
      100,
      3000,
      4000,
      5000,
      7000,
      8000,
      10000,
  };
  /**
   * Counts reconnect attempts since the last successful connect; onConnect sets it back to 0 so
   * the backoff starts over.
   */
  private AtomicInteger attemptCount = new AtomicInteger();
  private Gson gson;
  private Timer heartbeatTimer;
  private Application application;

  private static final int HEARTBEAT_INTERVAL = 30000; //30 sec
  /**
   * Period and initial delay of the reconnect consumer Timer that checks the queue.
   */
  private static final int RECONNECT_POP_INTERVAL = 500; // 0.5 sec
  private static final String CHAT_SERVER_URL_PRODUCTION = "https://ws.channel.io/app";

  /**
   * Needed both by connectSocket, which will not connect without it, and by authentication.
   */
  private String channelId;

  /**
   * Only the first call has any effect; the application is kept for reading notification strings
   * in onPush.
   */
  public static void create(Application application) {
    if (socketManager == null) {
      socketManager = new SocketManager();
      socketManager.application = application;
      socketManager.init();
    }
  }

  /**
   * Reconnection is disabled on the client so that only this class's queue and backoff retry the
   * connection, and only the websocket transport is used. A bad URL becomes a RuntimeException, so
   * create fails loudly.
   */
  private void init() {
    gson = new Gson();
    forceDisconnect = new AtomicBoolean(false);
    ready = new AtomicBoolean(false);
    reconnectQueue = new ArrayBlockingQueue<Integer>(1);

    try {
      IO.Options options = new IO.Options();
      options.reconnection = false;
      options.transports = new String[]{"websocket"};
      socket = IO.socket(ServiceFactory.getSocketUrl(CHAT_SERVER_URL_PRODUCTION), options);
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
        /* socket events listener */
    socket.on(Socket.EVENT_CONNECT, onConnect);
    socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError); //EngineIOException
    socket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout);
    socket.on(Socket.EVENT_CONNECTING, onConnecting);
    socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
    socket.on(Socket.EVENT_ERROR, onError); //EngineIOException
    socket.on(Socket.EVENT_PING, onPing);   //noop
    socket.on(Socket.EVENT_PONG, onPong);   //noop
    socket.on(Socket.EVENT_RECONNECT, onReconnect);
    socket.on(Socket.EVENT_RECONNECT_ATTEMPT, onReconnectAttempt);
    socket.on(Socket.EVENT_RECONNECT_ERROR, onReconnectError); //SocketIOException
    socket.on(Socket.EVENT_RECONNECT_FAILED, onReconnectFailed);
    socket.on(Socket.EVENT_RECONNECTING, onReconnecting);

        /* models event listeners */
    socket.on("authenticated", onAuthenticated);
    socket.on("ready", onReady);
    socket.on("create", onCreate);
    socket.on("delete", onDelete);
    socket.on("joined", onJoined);
    socket.on("leaved", onLeaved);
    socket.on("push", onPush);
    socket.on("unauthorized", onUnauthorized);
    socket.on("update", onUpdate);
  }

  public static void setChannelId(String id) {
    if (socketManager != null) {
      socketManager.channelId = id;
    }
  }

  /**
   * Becomes true only after the server sends "ready", not merely on connect.
   */
  public static boolean isReady() {
    if (socketManager != null) {
      return socketManager.ready.get();
    }
    return false;
  }

  public static void connect() {
    if (socketManager != null) {
      socketManager.connectSocket();
    }
  }

  public static void reconnect() {
    if (socketManager != null) {
      socketManager.enqueueReconnect();
    }
  }

  public static void joinChat(String id) {
    if (socketManager != null) {
      socketManager.chatAction("join", id);
    }
  }

  public static void leaveChat(String id) {
    if (socketManager != null) {
      socketManager.chatAction("leave", id);
    }
  }

  /**
   * Forced, so no reconnect is queued and the reconnect consumer is stopped; the heartbeat stops
   * as well.
   */
  public static void disconnect() {
    if (socketManager != null) {
      socketManager.disconnect(true);
      socketManager.stopHeartbeat();
    }
  }

  /**
   * Stops both timers and detaches listeners before disconnecting, so the disconnect triggers no
   * handler, then drops all state and the instance itself.
   */
  public static void destroy() {
    if (socketManager != null) {
      socketManager.setReconnectConsumer(false);
      socketManager.stopHeartbeat();
      socketManager.socket.off();
      socketManager.socket.disconnect();

      socketManager.channelId = null;
      socketManager.forceDisconnect = null;
      socketManager.ready = null;
      socketManager.reconnectQueue = null;
      socketManager.socket = null;
      socketManager.gson = null;
      socketManager = null;
    }
  }

  /**
   * Queues a reconnect request unless the socket is ready;
   * the reconnect consumer waits the attemptDelay before connecting.
   */
  private void enqueueReconnect() {
    // When the socket is already ready a reconnect request is ignored.
    if (!ready.get()) {
      try {
        // Throws if the single slot is taken; the request is then simply dropped.
        reconnectQueue.add(1);
      } catch (Exception e) {
      }
    }
  }

  private void clearReconnectQueue() {
    try {
      reconnectQueue.clear();
    } catch (Exception e) {
    }
  }

  /**
   * Skips when already connected or before a channel id is set. It also starts the reconnect
   * consumer; that call only creates a Timer when none exists, so repeated connects share one.
   */
  private void connectSocket() {
    if (socket != null
        && !socket.connected()
        && channelId != null) {
      L.d("try connect");
      socket.connect();
      setReconnectConsumer(true);
    }
  }

  /**
   * The force flag is set before socket.disconnect so the onDisconnect listener sees the right
   * value. Clearing the queue first discards stale retries; a non-forced disconnect then queues
   * one fresh retry, while a forced one stops the consumer.
   */
  private void disconnect(boolean force) {
    forceDisconnect.set(force);
    try {
      clearReconnectQueue();
      socket.disconnect();
    } catch (Exception e) {
    }

    if (force == false) {
      enqueueReconnect();
    } else {
      setReconnectConsumer(false);
    }
  }

  /**
   * Sends the channel and the current person from ChannelStore; the server replies with
   * "authenticated"/"ready" or "unauthorized". If any of the three ids is missing, a forced
   * disconnect is done instead of a retry loop.
   */
  private void authentication() {
    String guestType = ChannelStore.getPersonType();
    String guestId = ChannelStore.getPersonId();
    if (guestType == null || guestId == null || channelId == null) {
      disconnect(true);
      return;
    }
    try {
      JSONObject json = new JSONObject();
      json.put("type", "Plugin");
      json.put("channelId", channelId);
      json.put("guestType", guestType);
      json.put("guestId", guestId);
      emit("authentication", json);
    } catch (JSONException e) {
      e.printStackTrace();
      RxBus.post(new CommandBus(
          Command.UNAUTHORIZED
      ));
      return;
    }
  }

  /**
   * Synchronized because it is called from public methods, socket listeners and, through
   * connectSocket, the consumer's own Timer thread.
   */
  private synchronized void setReconnectConsumer(boolean set) {
    if (set) {
      if (reconnectConsumer == null) {
        reconnectConsumer = new Timer();
        reconnectConsumer.schedule(new TimerTask() {
          @Override
          public void run() {
            try {
              // Peek rather than poll keeps the token in the queue during the wait, so
              // enqueueReconnect calls meanwhile hit a full queue and are dropped. If the queue is
              // cleared during the sleep (by onReady or disconnect), remove() throws
              // NoSuchElementException, the catch logs it, and connectSocket is skipped.
              Integer number = reconnectQueue.peek();
              if (number != null) {
                // true : main thread
                L.i("Try reconnect: " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
                // Reads the count and then increments it, so the first retry uses index 0; min
                // keeps the index inside the array.
                int delayIndex = Math.min(attemptCount.getAndIncrement(), attemptDelay.length - 1);
                // wait
                Thread.sleep(attemptDelay[delayIndex]);
                reconnectQueue.remove();
                connectSocket();
              }
            } catch (Exception e) {
              L.e(e.getMessage());
            }
          }
        }, RECONNECT_POP_INTERVAL, RECONNECT_POP_INTERVAL);
      }
    } else {
      if (reconnectConsumer != null) {
        try {
          reconnectConsumer.cancel();
        } catch (Exception e) {
        } finally {
          reconnectConsumer = null;
        }
      }
    }
  }

  /**
   * Any previous subscription is stopped first so only one interval runs. The first heartbeat goes
   * out 30 s after start and then every 30 s until stopHeartbeat.
   */
  private void startHeartbeat() {
    stopHeartbeat();
    heartbeat = Observable.interval(HEARTBEAT_INTERVAL, TimeUnit.MILLISECONDS)
                    .subscribe(new Subscriber<Long>() {
                      @Override
                      public void onCompleted() {

                      }

                      @Override
                      public void onError(Throwable e) {

                      }

                      @Override
                      public void onNext(Long aLong) {
                        try {
                          L.i("Heartbeat");
                          socket.emit("heartbeat", "");
                        } catch (Exception e) {
                          L.e("socket error");
                        }
                      }
                    });
  }

  /**
   * Clears the field only after unsubscribing, so a second call does nothing.
   */
  private void stopHeartbeat() {
    if (heartbeat != null && heartbeat.isUnsubscribed() == false) {
      heartbeat.unsubscribe();
      heartbeat = null;
    }
  }

  /**
   * Null payloads and a destroyed socket are ignored.
   */
  private void emit(String event, Object argument) {
    if (argument == null || socket == null) {
      return;
    }

    socket.emit(event, argument);
  }

  /**
   * Only sent once the socket is ready; for id "42" the event carries "/user_chats/42". Calls made
   * before ready are dropped, not queued.
   */
  private void chatAction(String action, String userChatId) {
    if (socket == null) {
      return;
    }

    if (userChatId == null || !ready.get()) {
      return;
    }

    String processId = String.format("/user_chats/%s", userChatId);
    emit(action, processId);
  }

  /**
   * Clears the force flag and the backoff counter, then starts authentication. SOCKET_CONNECTED is
   * posted even if authentication throws; ready stays false until the server sends "ready".
   */
  private Emitter.Listener onConnect = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("onConnect: ");
      try {
        forceDisconnect.set(false);
        attemptCount.set(0);
        authentication();
      } catch (Exception e) {

        L.e(e.getMessage());
      }
      RxBus.post(new CommandBus(
          Command.SOCKET_CONNECTED
      ));
    }
  };

  private Emitter.Listener onConnectTimeout = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("onConnectTimeout");
    }
  };

  /**
   * Marks the socket not ready and queues a retry, then reports a disconnect with the current
   * force flag. The message is taken from whichever exception type is in args[0], else it stays
   * empty.
   */
  private Emitter.Listener onConnectError = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      ready.set(false);
      enqueueReconnect();
      RxBus.post(new CommandBus(
          Command.SOCKET_DISCONNECTED,
          forceDisconnect.get()
      ));
      try {
        String message = "";
        if (args[0] instanceof EngineIOException) {
          EngineIOException e = (EngineIOException) args[0];
          message = e.getMessage();
        }
        if (args[0] instanceof SocketIOException) {
          SocketIOException e = (SocketIOException) args[0];
          message = e.getMessage();
        }
        L.e("onConnectError: " + message);
      } catch (Exception e) {

        L.e(e.getMessage());
      }
    }
  };

  private Emitter.Listener onConnecting = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("onConnecting");
    }
  };

  /**
   * Always stops the heartbeat and reports the disconnect; a retry is queued only when the
   * disconnect was not forced.
   */
  private Emitter.Listener onDisconnect = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("onDisconnect: " + args[0] + " " + forceDisconnect.get());
      ready.set(false);
      stopHeartbeat();
      RxBus.post(new CommandBus(
          Command.SOCKET_DISCONNECTED,
          forceDisconnect.get()
      ));
      if (forceDisconnect.get() == false) {
        enqueueReconnect();
      }
    }
  };

  /**
   * Queues a retry but posts no command, unlike the connect-error path.
   */
  private Emitter.Listener onError = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      // The payload is an EngineIOException, or what the server sent in an error packet.
      String message = args[0] instanceof EngineIOException
          ? ((EngineIOException) args[0]).getMessage() : String.valueOf(args[0]);
      L.e("onError: " + args.length + " " + message);
      ready.set(false);
      enqueueReconnect();
    }
  };

  private Emitter.Listener onPing = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
    }
  };

  private Emitter.Listener onPong = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
    }
  };

  private Emitter.Listener onReconnect = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("onReconnect: " + (int) args[0]);
    }
  };

  private Emitter.Listener onReconnectAttempt = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("onReconnectAttempt: " + (int) args[0]);
    }
  };

  private Emitter.Listener onReconnectError = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      // The cast fails with ClassCastException if the payload is not a SocketIOException.
      SocketIOException socketException = (SocketIOException) args[0];
      L.e("onReconnectError: " + socketException.getMessage());
      enqueueReconnect();
      ready.set(false);
      RxBus.post(new CommandBus(
          Command.SOCKET_DISCONNECTED,
          forceDisconnect.get()
      ));
    }
  };

  private Emitter.Listener onReconnectFailed = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.e("onReconnectFailed");
      enqueueReconnect();
      ready.set(false);
      RxBus.post(new CommandBus(
          Command.SOCKET_DISCONNECTED,
          forceDisconnect.get()
      ));
    }
  };

  private Emitter.Listener onReconnecting = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("onReconnecting: " + (int) args[0]);
      RxBus.post(new CommandBus(
          Command.SOCKET_RECONNECTING
      ));
    }
  };

  private Emitter.Listener onAuthenticated = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("onAuthenticated: " + args[0]);
    }
  };

  /**
   * The point where the socket becomes usable: ready is set, the heartbeat starts and pending
   * retries are dropped so no reconnect fires on a live connection.
   */
  private Emitter.Listener onReady = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("Ready");
      ready.set(true);
      startHeartbeat();
      clearReconnectQueue();
      RxBus.post(new CommandBus(
          Command.READY
      ));
    }
  };

  private Emitter.Listener onJoined = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("onJoined: " + args[0]);

      try {
        // The payload echoes the path sent by chatAction; the element at index 1 of the split is
        // posted. A payload with too few segments throws and is only logged.
        String[] results = StringUtils.split((String) args[0], '/');
        RxBus.post(new CommandBus(
            Command.JOINED,
            results[1]
        ));
      } catch (Exception e) {
        L.e(e.getMessage());
      }
    }
  };

  private Emitter.Listener onLeaved = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("onLeaved: " + args[0]);

      try {
        // Same parsing as onJoined, posted as LEAVED.
        String[] results = StringUtils.split((String) args[0], '/');
        RxBus.post(new CommandBus(
            Command.LEAVED,
            results[1]
        ));
      } catch (Exception e) {
        L.e(e.getMessage());
      }
    }
  };

  /**
   * The force flag is set before socket.disconnect so onDisconnect does not queue a reconnect with
   * the same rejected credentials.
   */
  private Emitter.Listener onUnauthorized = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.e("onUnauthorized: " + args[0].toString());
      ready.set(false);
      forceDisconnect.set(true);
      socket.disconnect();
      RxBus.post(new CommandBus(
          Command.UNAUTHORIZED
      ));
    }
  };

  /**
   * Only pushes of type "Message" produce a notification.
   */
  private Emitter.Listener onPush = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("onPush: " + args[0].toString());

      try {
        JSONObject data = (JSONObject) args[0];
        String type = data.getString("type");

        UserChat userChat = null;

        ProfileEntity ref = null;
        // When refers holds both a bot and a manager, the manager wins because it is assigned
        // last.
        if (data.has("refers")) {
          JSONObject refers = data.getJSONObject("refers");
          if (refers.has("bot")) {
            ref = parseJson(refers.getString("bot"), Bot.class);
          }

          if (refers.has("manager")) {
            ref = parseJson(refers.getString("manager"), Manager.class);
          }

          if (refers.has("userChat")) {
            userChat = parseJson(refers.getString("userChat"), UserChat.class);
          }
        }

        switch (type) {
          case "Message":
            Message message = parseJson(data.getString("entity"), Message.class);
            if (message != null) {
              // Text is used first; a message without text but with a file gets the image or file
              // description from resources. With neither, description stays null and nothing is
              // posted.
              String description = null;
              if (message.getMessage() != null) {
                description = message.getMessage();
              } else if (message.getFile() != null) {
                if (message.getFile().isImage()) {
                  description = ResUtils.getString(application, "ch.notification.upload_image.description");
                } else {
                  description = ResUtils.getString(application, "ch.notification.upload_file.description");
                }
              }

              if (description != null) {
                RxBus.post(new PushBus(
                    description,
                    ref,
                    userChat
                ));
              }
            }
            break;
        }
      } catch (Exception e) {
        L.e(e.getMessage());
      }
    }
  };

  /**
   * Builds a log prefix such as "Message (m1): " from type and entity id; any missing field gives
   * an empty string.
   */
  private String getTag(JSONObject data) {
    try {
      String type = data.getString("type");
      String id = data.getJSONObject("entity").getString("id");
      return String.format("%s (%s): ", type, id);
    } catch (Exception e) {
    }
    return "";
  }

  private Emitter.Listener onCreate = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("+ onCreate) " + getTag((JSONObject) args[0]) + args[0].toString());
      // Create and update are both handled as upserts (upsert = true).
      onMessage((JSONObject) args[0], true);
    }
  };

  private Emitter.Listener onUpdate = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("~ onUpdate) " + getTag((JSONObject) args[0]) + args[0].toString());
      onMessage((JSONObject) args[0], true);
    }
  };

  private Emitter.Listener onDelete = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      L.d("- onDelete) " + getTag((JSONObject) args[0]) + args[0].toString());
      // Delete passes upsert = false so subscribers remove the model.
      onMessage((JSONObject) args[0], false);
    }
  };

  /**
   * Dispatches on the "type" field and ignores payloads missing "type" or "entity" as well as
   * unknown types. For Message, UserChat and Session, the models in "refers" are posted before the
   * main entity. Parse or JSON errors are logged, not thrown, so one bad event does not stop the
   * listener.
   */
  private void onMessage(JSONObject data, boolean upsert) {
    //data: { entity, type }
    String type;
    String entity;

    try {
      if (!data.has("type") || !data.has("entity")) {
        return;
      }

      entity = data.getString("entity");
      type = data.getString("type");

      switch (type) {
        case "Manager":
          Manager manager = parseJson(entity, Manager.class);
          if (manager == null) {
            break;
          }
          RxBus.post(new ChannelModelBus(manager, upsert));
          break;
        case "Message":
          Message message = parseJson(entity, Message.class);

          // When the main entity does not parse, neither it nor its referenced models are posted.
          if (message == null) {
            break;
          }

          if (data.has("refers")) {
            JSONObject refers = data.getJSONObject("refers");
            if (refers.has("file")) {
              File file = parseJson(refers.getString("file"), File.class);
              RxBus.post(new ChannelModelBus(file, upsert));
            }
            if (refers.has("webPage")) {
              WebPage webPage = parseJson(refers.getString("webPage"), WebPage.class);
              RxBus.post(new ChannelModelBus(webPage, upsert));
            }
            if (refers.has("bot")) {
              Bot bot = parseJson(refers.getString("bot"), Bot.class);
              RxBus.post(new ChannelModelBus(bot, upsert));
            }
          }

          RxBus.post(new ChannelModelBus(message, upsert));
          break;
        case "UserChat":
          UserChat userChat = parseJson(entity, UserChat.class);

          if (userChat == null) {
            break;
          }

          if (data.has("refers")) {
            JSONObject refers = data.getJSONObject("refers");
            if (refers.has("message")) {
              ReferMessage referMessage = parseJson(refers.getString("message"), ReferMessage.class);
              RxBus.post(new ChannelModelBus(referMessage, upsert));
            }
            if (refers.has("manager")) {
              Manager managerRef = parseJson(refers.getString("manager"), Manager.class);
              RxBus.post(new ChannelModelBus(managerRef, upsert));
            }
            if (refers.has("bot")) {
              Bot botRef = parseJson(refers.getString("bot"), Bot.class);
              RxBus.post(new ChannelModelBus(botRef, upsert));
            }
          }

          RxBus.post(new ChannelModelBus(userChat, upsert));
          break;
        case "Session":
          Session session = parseJson(entity, Session.class);

          if (session == null) {
            break;
          }

          if (data.has("refers")) {
            JSONObject refers = data.getJSONObject("refers");
            if (refers.has("bot")) {
              Bot botRef = parseJson(refers.getString("bot"), Bot.class);
              RxBus.post(new ChannelModelBus(botRef, upsert));
            }
            if (refers.has("manager")) {
              Manager managerRef = parseJson(refers.getString("manager"), Manager.class);
              RxBus.post(new ChannelModelBus(managerRef, upsert));
            }
          }

          RxBus.post(new ChannelModelBus(session, upsert));
          break;
        case "File":
          File file = parseJson(entity, File.class);
          if (file != null) {
            RxBus.post(new ChannelModelBus(file, upsert));
          }
          break;
        case "Channel":
          Channel channel = parseJson(entity, Channel.class);
          if (channel != null) {
            RxBus.post(new ChannelModelBus(channel, upsert));
          }
        default:
      }
      return;
    } catch (Exception e) {
      L.e(e.getMessage());
    }
  }

  /**
   * Returns null for null input and for any Gson failure, so every caller must null-check the
   * result.
   */
  private <T> T parseJson(String entity, Class<T> type) {
    if (entity == null) {
      return null;
    }

    try {
      return gson.fromJson(entity, type);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
