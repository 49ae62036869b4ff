/*
 * Keeps one process-wide store for the checked-in guest; until create() runs, every static
 * accessor returns null, 0 or false and every setter does nothing. checkIn() fills the channel,
 * the plugin, the guest and the sessions from a check-in answer, and clear() empties them again.
 * updateSessions() is reached from checkIn() and from the bus subscription made in the
 * constructor, so session events from the socket land in the same map. Each update recomputes the
 * unread total, and setUnreadCount() passes it to the registered listeners only when it differs
 * from the last value. Sessions are kept only when isGuest() matches them, so the guest must be
 * set before any sessions are added.
 */
package com.dordavel.channel.plugin.android;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.event.ChannelModelBus;
import com.dordavel.channel.plugin.android.event.RxBus;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.entity.Person;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.wrapper.GuestWrapper;
import com.dordavel.channel.plugin.android.model.wrapper.PluginWrapper;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory state of the checked-in guest: channel, plugin, the guest and the guest's chat
 * sessions, whose alerts add up to the unread count that the badge listeners get.
 */
public class ChannelStore {
    /**
     * The single instance; create() sets it only while it is null, so later calls keep the first
     * application and plugin id.
     */
    private static ChannelStore channelStore;

    private final Application application;
    private final String pluginId;
    @Nullable private Channel channel;
    @Nullable private Plugin plugin;
    @Nullable private Person guest;
    /**
     * Only the guest's sessions, keyed by chat id; a later session with the same chat id replaces
     * the earlier one.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Starts at 0, so a clear() before any unread change sends no badge callback.
     */
    private int unreadCount = 0;
    private boolean mainRunning = false;
    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners inside badgeChanged
     * without breaking the loop.
     */
    private final List<OnChannelPluginChangedListener> listeners = new CopyOnWriteArrayList<>();

    private ChannelStore(Application application, String pluginId) {
        this.application = application;
        this.pluginId = pluginId;
        // Session changes from the socket keep the unread count current.
        RxBus.observable()
                .ofType(ChannelModelBus.class)
                .filter(bus -> bus.getModel() instanceof Session)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bus -> updateSessions(Collections.singleton((Session) bus.getModel()), bus.isUpsert()));
    }

    /**
     * Later calls are ignored, which also keeps the bus subscription from being made twice.
     */
    static void create(Application application, String pluginId) {
        if (channelStore == null) {
            channelStore = new ChannelStore(application, pluginId);
        }
    }

    /**
     * Keeps the check-in answer; the veil id is stored so the next check-in is the same guest.
     */
    static void checkIn(PluginWrapper pluginWrapper) {
        if (channelStore != null) {
            channelStore.channel = pluginWrapper.getChannel();
            channelStore.plugin = pluginWrapper.getPlugin();
            // The user wins over the veil; with neither, the guest becomes null and the
            // updateSessions call below returns at once.
            channelStore.guest = pluginWrapper.getUser() != null ? pluginWrapper.getUser() : pluginWrapper.getVeil();
            if (pluginWrapper.getVeil() != null) {
                PrefSupervisor.setVeilId(channelStore.application, pluginWrapper.getVeil().getId());
            }
            // Clearing first drops sessions that the new answer no longer lists, and the guest set
            // above must exist before this, because updateSessions filters by it.
            channelStore.sessions.clear();
            updateSessions(pluginWrapper.getSessions(), true);
        }
    }

    /**
     * Replaces the checked-in guest with the server's answer: its user, else its veil.
     */
    public static void setGuest(GuestWrapper guestWrapper) {
        // Does nothing before a check-in, so it can replace a guest but never create one.
        if (channelStore != null && channelStore.guest != null) {
            channelStore.guest = guestWrapper.getUser() != null ? guestWrapper.getUser() : guestWrapper.getVeil();
        }
    }

    static void clear() {
        if (channelStore != null) {
            channelStore.channel = null;
            channelStore.plugin = null;
            channelStore.guest = null;
            channelStore.sessions.clear();
            // Goes through setUnreadCount so listeners hear the drop to 0, but only when the count
            // was not already 0.
            channelStore.setUnreadCount(0);
        }
    }

    /**
     * The plugin is not checked; a channel and a guest are enough.
     */
    public static boolean isDataStored() {
        return channelStore != null && channelStore.channel != null && channelStore.guest != null;
    }

    /**
     * Adds or replaces (upsert) or drops the guest's sessions; sessions of other people are
     * ignored.
     */
    public static void updateSessions(Collection<Session> updated, boolean upsert) {
        // Before a check-in, updates are dropped rather than queued.
        if (channelStore == null || channelStore.guest == null) {
            return;
        }
        for (Session session : updated) {
            // Sessions without a chat id cannot be keyed, and sessions of other people never reach
            // the map.
            if (session.getChatId() == null || !isGuest(session.getPersonType(), session.getPersonId())) {
                continue;
            }
            if (upsert) {
                channelStore.sessions.put(session.getChatId(), session);
            } else {
                channelStore.sessions.remove(session.getChatId());
            }
        }
        // The total is rebuilt from every stored session rather than adjusted, e.g. alerts 2, null
        // and 3 give 5.
        int sum = 0;
        for (Session session : channelStore.sessions.values()) {
            sum += alertOf(session);
        }
        channelStore.setUnreadCount(sum);
    }

    private void setUnreadCount(int count) {
        // Listeners are called only on a change; recomputing the same total stays silent.
        if (unreadCount != count) {
            unreadCount = count;
            for (OnChannelPluginChangedListener listener : listeners) {
                listener.badgeChanged(count);
            }
        }
    }

    public static int getUnreadCount() {
        return channelStore != null ? channelStore.unreadCount : 0;
    }

    /**
     * The guest's unread count in the chat: its session's alert, 0 without one.
     */
    public static int getAlert(String chatId) {
        // An unknown or null chat id finds no session and gives 0.
        return channelStore != null ? alertOf(channelStore.sessions.get(chatId)) : 0;
    }

    private static int alertOf(@Nullable Session session) {
        return session != null && session.getAlert() != null ? session.getAlert() : 0;
    }

    @Nullable
    public static Context getContext() {
        return channelStore != null ? channelStore.application : null;
    }

    @Nullable
    public static String getPluginId() {
        return channelStore != null ? channelStore.pluginId : null;
    }

    @Nullable
    public static Channel getChannel() {
        return channelStore != null ? channelStore.channel : null;
    }

    @Nullable
    public static Plugin getPlugin() {
        return channelStore != null ? channelStore.plugin : null;
    }

    @Nullable
    public static Person getGuest() {
        return channelStore != null ? channelStore.guest : null;
    }

    /**
     * True when the person is the checked-in guest.
     */
    public static boolean isGuest(@Nullable String personType, @Nullable String personId) {
        Person guest = getGuest();
        return guest != null && guest.isOwnedBy(personType, personId);
    }

    @Nullable
    public static String getPersonType() {
        Person guest = getGuest();
        return guest != null ? guest.getPersonType() : null;
    }

    @Nullable
    public static String getPersonId() {
        Person guest = getGuest();
        return guest != null ? guest.getPersonId() : null;
    }

    static void setMainRunning(boolean running) {
        if (channelStore != null) {
            channelStore.mainRunning = running;
        }
    }

    /**
     * True while the chat list screen exists.
     */
    public static boolean isMainRunning() {
        return channelStore != null && channelStore.mainRunning;
    }

    static void addOnChannelPluginChangedListener(OnChannelPluginChangedListener listener) {
        // A null listener is skipped; adding the same listener twice makes it called twice for
        // each change.
        if (channelStore != null && listener != null) {
            channelStore.listeners.add(listener);
        }
    }

    /**
     * Removes one registration of the listener; it works even on a listener that was never added.
     */
    static void removeOnChannelPluginChangedListener(OnChannelPluginChangedListener listener) {
        if (channelStore != null) {
            channelStore.listeners.remove(listener);
        }
    }
}
