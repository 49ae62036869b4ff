// Part of the stand-in for the SDK's server: the socket.io namespace "/app" and its events.
package com.dordavel.channel.stub;

import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the "/app" namespace: "authentication" checks channel and guest against the Store,
 * keeps the guest on the client and joins its guest room, after which "join" admits only rooms of
 * chats that guest owns, and "heartbeat" only counts. Store events reach clients through emit,
 * which turns the Gson payload into plain maps, lists and values, whole numbers as long and others
 * as double.
 */
final class Sockets implements Store.Emitter {
    private static final String GUEST = "guest";
    private final SocketIONamespace ns;
    final java.util.concurrent.atomic.AtomicInteger heartbeats = new java.util.concurrent.atomic.AtomicInteger();

    @SuppressWarnings("rawtypes")
    Sockets(SocketIOServer server, Store store) {
        ns = server.addNamespace("/app");
        ns.addEventListener("authentication", Map.class, (client, data, ack) -> {
            String type = data == null ? null : String.valueOf(data.get("guestType"));
            String id = data == null ? null : String.valueOf(data.get("guestId"));
            String channelId = data == null ? null : String.valueOf(data.get("channelId"));
            if (store.authenticate(channelId, type, id)) {
                Store.Guest g = new Store.Guest(type, id);
                client.set(GUEST, g);
                client.joinRoom(Store.guestRoom(g));
                client.sendEvent("authenticated", "ok");
                client.sendEvent("ready");
            } else {
                client.sendEvent("unauthorized", "invalid guest");
            }
        });
        ns.addEventListener("join", String.class, (client, room, ack) -> {
            Store.Guest g = client.get(GUEST);
            if (g != null && room != null && room.startsWith("/user_chats/")
                    && store.ownsChat(g, room.substring("/user_chats/".length()))) {
                client.joinRoom(room);
                client.sendEvent("joined", room);
            }
        });
        ns.addEventListener("leave", String.class, (client, room, ack) -> {
            if (room == null) return;
            client.leaveRoom(room);
            client.sendEvent("leaved", room);
        });
        ns.addEventListener("heartbeat", Object.class, (client, data, ack) -> heartbeats.incrementAndGet());
    }

    @Override
    public void emit(String room, String event, JsonObject payload) {
        ns.getRoomOperations(room).sendEvent(event, plain(payload));
    }

    /** Gson tree to plain maps, lists, strings, numbers and booleans, which netty-socketio serializes. */
    static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(en -> m.put(en.getKey(), plain(en.getValue())));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> l.add(plain(x)));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        BigDecimal d = p.getAsBigDecimal();
        try {
            return d.longValueExact();
        } catch (ArithmeticException notWhole) {
            return d.doubleValue();
        }
    }
}
