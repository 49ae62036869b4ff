// Part of the stand-in for the SDK's server: the in-memory data and the rules that change it.
package com.dordavel.channel.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Holds one channel, one plugin, manager m1 and all veils, users, chats, sessions, messages, files
 * and tokens in memory, and its package-visible instance methods are synchronized on the instance.
 * REST calls name a guest as a user or a veil, and chat operations go through chatOf, which
 * answers 404 unless that guest owns the chat. Each change clients should see is also pushed
 * through the emitter: new messages to the chat's room "/user_chats/<id>", chat and session
 * changes to the owner's room "guest:<type>:<id>". Ids come from one counter as 16 hex digits, so
 * the first is "0000000000000001" and message ids sort in creation order inside each chat's
 * TreeMap, which paging with since relies on. File URLs start with base, which ChannelServer sets
 * once it is listening.
 */
final class Store {
    static final String LATEST_VERSION = "0.0.25";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"]+");

    /** A REST failure: status 4xx/5xx with a message. */
    static final class HttpError extends RuntimeException {
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    /** Sends a socket.io event to a room; payload is {type, entity, refers}. */
    interface Emitter { void emit(String room, String event, JsonObject payload); }

    record Guest(String type, String id) {}

    static final class Channel { String id, name; }
    static final class Plugin { String id, channelId, color, textColor; }
    static final class Manager { String id, name; boolean online; }
    static final class Veil {
        String id, name; int alert;
        Map<String, Object> profile = new LinkedHashMap<>();
    }
    static final class User {
        String id, veilId, memberId, name, avatarUrl; int alert;
        Map<String, Object> profile = new LinkedHashMap<>();
    }
    static final class UserChat {
        String id, channelId, personType, personId, state, lastMessageId, managerId; long createdAt, updatedAt;
    }
    static final class Session {
        String id, chatId, chatType = "UserChat", channelId, personType, personId;
        int alert; Long readAt; long createdAt, updatedAt;
    }
    static final class FileInfo { String id, name, url; long size; boolean image; Integer width, height; }
    static final class WebPage { String id, url, title, description, imageUrl; }
    static final class Message {
        String id, chatType = "UserChat", chatId, channelId, personType, personId, message;
        FileInfo file; WebPage webPage; String requestId; long createdAt;
    }

    private final Channel channel = new Channel();
    private final Plugin plugin = new Plugin();
    private final Map<String, Manager> managers = new LinkedHashMap<>();
    private final Map<String, Veil> veils = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>(); // by memberId
    private final Map<String, UserChat> chats = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>(); // by chat id (one guest per chat)
    private final Map<String, TreeMap<String, Message>> messages = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>(); // token by platform + "/" + token
    private final SecureRandom random = new SecureRandom();
    private long counter;
    private String minCompatibleVersion = "0.0.1";
    private int failCheckIn;
    volatile String base = "";
    volatile Emitter emitter = (room, event, payload) -> { };

    Store(String pluginId) {
        channel.id = "1";
        channel.name = "Channel";
        plugin.id = pluginId;
        plugin.channelId = channel.id;
        plugin.color = "#5E56F0";
        plugin.textColor = "#FFFFFF";
        Manager m = new Manager();
        m.id = "m1";
        m.name = "Support";
        m.online = true;
        managers.put(m.id, m);
    }

    synchronized void setMinCompatibleVersion(String v) { minCompatibleVersion = v; }
    synchronized void setFailCheckIn(int status) { failCheckIn = status; }
    synchronized Set<String> deviceTokens() {
        return new LinkedHashSet<>(tokens.values());
    }

    // ---- identity ----

    synchronized Guest guest(String userId, String veilId) {
        if (userId != null) {
            User u = users.get(userId);
            if (u != null) return new Guest("user", u.id);
        } else if (veilId != null && veils.containsKey(veilId)) {
            return new Guest("veil", veilId);
        }
        throw new HttpError(401, "unknown guest");
    }

    synchronized boolean authenticate(String channelId, String type, String id) {
        if (!channel.id.equals(channelId)) return false;
        if ("veil".equals(type)) return veils.containsKey(id);
        return "user".equals(type) && users.values().stream().anyMatch(u -> u.id.equals(id));
    }

    synchronized boolean ownsChat(Guest g, String chatId) {
        UserChat c = chats.get(chatId);
        return c != null && c.personType.equals(g.type()) && c.personId.equals(g.id());
    }

    // ---- REST operations ----

    synchronized JsonObject version(String version) {
        JsonObject pv = obj("version", LATEST_VERSION, "minCompatibleVersion", minCompatibleVersion);
        return obj("packageVersion", pv, "needToUpgrade", compareVersions(version, minCompatibleVersion) < 0);
    }

    synchronized JsonObject checkIn(String pluginId, String userId, String veilId, JsonObject body) {
        if (failCheckIn == -1) throw new HttpError(-1, "connection dropped");
        if (failCheckIn == -2) return obj("channel", 5);
        if (failCheckIn != 0) throw new HttpError(failCheckIn, "check-in failed");
        if (!plugin.id.equals(pluginId)) throw new HttpError(404, "plugin not found");
        Veil veil = veilId == null ? null : veils.get(veilId);
        if (veil == null) {
            veil = new Veil();
            veil.id = String.format("%016x", random.nextLong());
            veil.name = String.format("Guest %04d", random.nextInt(10000));
            veils.put(veil.id, veil);
        }
        User user = null;
        if (userId != null) {
            user = users.get(userId);
            if (user == null) {
                user = new User();
                user.id = nextId();
                user.memberId = userId;
                user.veilId = veil.id;
                user.name = veil.name;
                users.put(userId, user);
            }
            if (has(body, "name")) user.name = body.get("name").getAsString();
            if (has(body, "avatarUrl")) user.avatarUrl = body.get("avatarUrl").getAsString();
            if (has(body, "mobileNumber")) user.profile.put("mobileNumber", body.get("mobileNumber").getAsString());
        }
        Guest g = user != null ? new Guest("user", user.id) : new Guest("veil", veil.id);
        return obj("channel", channel, "plugin", plugin, "user", user == null ? null : withAlert(user),
                "veil", withAlert(veil), "sessions", guestSessions(g));
    }

    /** Keeps the guest's profile values (mobileNumber, as check-in does) on its user, else its veil. */
    synchronized JsonObject updateGuest(Guest g, JsonObject body) {
        User user = users.values().stream().filter(u -> new Guest("user", u.id).equals(g)).findFirst().orElse(null);
        Veil veil = veils.get(user != null ? user.veilId : g.id());
        if (has(body, "mobileNumber")) (user != null ? user.profile : veil.profile).put("mobileNumber", body.get("mobileNumber").getAsString());
        return obj("user", user == null ? null : withAlert(user), "veil", withAlert(veil));
    }

    synchronized JsonObject listChats(Guest g, String sortField, String sortOrder, int limit) {
        Comparator<UserChat> order = "createdAt".equals(sortField)
                ? Comparator.comparingLong((UserChat c) -> c.createdAt) : Comparator.comparingLong((UserChat c) -> c.updatedAt);
        order = order.thenComparing(c -> c.id);
        if (!"ASC".equalsIgnoreCase(sortOrder)) order = order.reversed();
        List<UserChat> list = chats.values().stream()
                .filter(c -> !"removed".equals(c.state) && owner(c).equals(g))
                .sorted(order).limit(Math.max(limit, 0)).toList();
        List<Message> last = new ArrayList<>();
        List<Session> ss = new ArrayList<>();
        Set<Manager> ms = new LinkedHashSet<>();
        for (UserChat c : list) {
            if (c.lastMessageId != null) last.add(messages.get(c.id).get(c.lastMessageId));
            ss.add(sessions.get(c.id));
            ms.addAll(managersOf(messages.get(c.id).values()));
        }
        return obj("userChats", list, "messages", last, "managers", ms, "sessions", ss);
    }

    synchronized JsonObject createChat(Guest g, String pluginId) {
        if (!plugin.id.equals(pluginId)) throw new HttpError(404, "plugin not found");
        long now = now();
        UserChat c = new UserChat();
        c.id = nextId();
        c.channelId = channel.id;
        c.personType = g.type();
        c.personId = g.id();
        c.state = "ready";
        c.createdAt = c.updatedAt = now;
        Session s = new Session();
        s.id = nextId();
        s.chatId = c.id;
        s.channelId = channel.id;
        s.personType = g.type();
        s.personId = g.id();
        s.createdAt = s.updatedAt = now;
        chats.put(c.id, c);
        sessions.put(c.id, s);
        messages.put(c.id, new TreeMap<>());
        emitter.emit(guestRoom(g), "create", event("UserChat", c, null));
        return obj("userChat", c, "session", s);
    }

    synchronized JsonObject getChat(Guest g, String chatId) {
        UserChat c = chatOf(g, chatId);
        return obj("userChat", c, "session", sessions.get(c.id), "managers", managersOf(messages.get(c.id).values()));
    }

    synchronized JsonObject messages(Guest g, String chatId, String since, int limit, String sortOrder) {
        TreeMap<String, Message> all = messages.get(chatOf(g, chatId).id);
        boolean asc = "ASC".equalsIgnoreCase(sortOrder);
        Map<String, Message> range = asc
                ? (since == null ? all : all.tailMap(since, false))
                : (since == null ? all.descendingMap() : all.headMap(since, false).descendingMap());
        List<Message> page = range.values().stream().limit(Math.max(limit, 0)).toList();
        String next = limit > 0 && page.size() == limit ? page.get(page.size() - 1).id : null;
        return obj("messages", page, "next", next, "managers", managersOf(page));
    }

    synchronized JsonObject send(Guest g, String chatId, String text, String requestId) {
        UserChat c = chatOf(g, chatId);
        Message m = textMessage(c, g.type(), g.id(), text, requestId);
        return guestMessage(c, m, "webPage", m.webPage);
    }

    synchronized JsonObject sendFile(Guest g, String chatId, String name, String contentType, byte[] bytes, String requestId) {
        UserChat c = chatOf(g, chatId);
        FileInfo f = new FileInfo();
        f.id = nextId();
        f.name = name;
        f.size = bytes.length;
        f.url = base + "/files/" + f.id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
        String lower = name.toLowerCase();
        f.image = (contentType != null && contentType.startsWith("image/"))
                || lower.matches(".*\\.(png|jpg|jpeg|gif|webp)");
        if (f.image) {
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                if (img != null) { f.width = img.getWidth(); f.height = img.getHeight(); }
            } catch (Exception ignored) { // unreadable: no size
            }
        }
        files.put(f.id, bytes);
        Message m = newMessage(c, g.type(), g.id(), requestId);
        m.file = f;
        return guestMessage(c, m, "file", f);
    }

    synchronized byte[] file(String fileId) {
        byte[] b = files.get(fileId);
        if (b == null) throw new HttpError(404, "file not found");
        return b;
    }

    synchronized JsonObject read(Guest g, String chatId) {
        Session s = sessions.get(chatOf(g, chatId).id);
        s.alert = 0;
        s.readAt = now();
        s.updatedAt = s.readAt;
        emitter.emit(guestRoom(g), "update", event("Session", s, null));
        return obj("session", s);
    }

    synchronized JsonObject deleteChat(Guest g, String chatId) {
        UserChat c = chatOf(g, chatId);
        c.state = "removed";
        c.updatedAt = now();
        emitter.emit(guestRoom(g), "delete", event("UserChat", c, null));
        return new JsonObject();
    }

    synchronized JsonObject putToken(Guest g, String platform, String token) {
        if (platform == null || token == null || token.isEmpty()) throw new HttpError(422, "platform and token are required");
        tokens.put(platform + "/" + token, token);
        return obj("deviceToken", obj("platform", platform, "token", token));
    }

    synchronized JsonObject deleteToken(String platform, String token) {
        tokens.remove(platform + "/" + token);
        return new JsonObject();
    }

    /** The desk: manager m1 answers in a chat. */
    synchronized JsonObject managerMessage(String chatId, String text) {
        UserChat c = chats.get(chatId);
        if (c == null) throw new HttpError(404, "chat not found");
        Manager mgr = managers.get("m1");
        Message m = textMessage(c, "manager", mgr.id, text, null);
        c.state = "supporting";
        c.managerId = mgr.id;
        c.lastMessageId = m.id;
        c.updatedAt = m.createdAt;
        Session s = sessions.get(c.id);
        s.alert++;
        s.updatedAt = m.createdAt;
        String room = guestRoom(owner(c));
        emitter.emit("/user_chats/" + c.id, "create", event("Message", m, obj("manager", mgr, "webPage", m.webPage)));
        emitter.emit(room, "update", event("UserChat", c, obj("message", m, "manager", mgr)));
        emitter.emit(room, "update", event("Session", s, null));
        emitter.emit(room, "push", event("Message", m, obj("manager", mgr, "userChat", c)));
        return obj("message", m);
    }

    // ---- helpers ----

    private JsonObject guestMessage(UserChat c, Message m, String referName, Object referred) {
        c.lastMessageId = m.id;
        c.updatedAt = m.createdAt;
        emitter.emit("/user_chats/" + c.id, "create", event("Message", m, obj(referName, referred)));
        emitter.emit(guestRoom(owner(c)), "update", event("UserChat", c, obj("message", m)));
        return obj("message", m);
    }

    private Message newMessage(UserChat c, String personType, String personId, String requestId) {
        Message m = new Message();
        m.id = nextId();
        m.chatId = c.id;
        m.channelId = c.channelId;
        m.personType = personType;
        m.personId = personId;
        m.requestId = requestId;
        m.createdAt = now();
        messages.get(c.id).put(m.id, m);
        return m;
    }

    private Message textMessage(UserChat c, String personType, String personId, String text, String requestId) {
        if (text == null || text.isBlank()) throw new HttpError(422, "message is empty");
        Message m = newMessage(c, personType, personId, requestId);
        m.message = text;
        m.webPage = webPageFor(text);
        return m;
    }

    private WebPage webPageFor(String text) {
        Matcher mt = URL.matcher(text);
        if (!mt.find()) return null;
        WebPage w = new WebPage();
        w.id = nextId();
        w.url = mt.group();
        try {
            w.title = URI.create(w.url).getHost();
        } catch (IllegalArgumentException e) {
            w.title = w.url;
        }
        return w;
    }

    private UserChat chatOf(Guest g, String chatId) {
        if (!ownsChat(g, chatId)) throw new HttpError(404, "chat not found");
        return chats.get(chatId);
    }

    private List<Session> guestSessions(Guest g) {
        return sessions.values().stream()
                .filter(s -> s.personType.equals(g.type()) && s.personId.equals(g.id())
                        && !"removed".equals(chats.get(s.chatId).state))
                .toList();
    }

    private Set<Manager> managersOf(Collection<Message> ms) {
        Set<Manager> out = new LinkedHashSet<>();
        for (Message m : ms) if ("manager".equals(m.personType)) out.add(managers.get(m.personId));
        return out;
    }

    private User withAlert(User u) {
        u.alert = guestSessions(new Guest("user", u.id)).stream().mapToInt(s -> s.alert).sum();
        return u;
    }

    private Veil withAlert(Veil v) {
        v.alert = guestSessions(new Guest("veil", v.id)).stream().mapToInt(s -> s.alert).sum();
        return v;
    }

    private static Guest owner(UserChat c) { return new Guest(c.personType, c.personId); }
    static String guestRoom(Guest g) { return "guest:" + g.type() + ":" + g.id(); }

    /** A socket event payload {type, entity, refers}; refers left out when empty. */
    private static JsonObject event(String type, Object entity, JsonObject refers) {
        return obj("type", type, "entity", entity, "refers", refers == null || refers.size() == 0 ? null : refers);
    }

    /** A JSON object from name/value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static boolean has(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull(); }

    private String nextId() { return String.format("%016x", ++counter); }

    private static long now() { return System.currentTimeMillis(); }

    /** Compares dotted version numbers: negative when a < b. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] p, int i) {
        String digits = i < p.length ? p[i].replaceFirst("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
