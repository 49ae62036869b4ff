/*
 * Holds the messages of one chat, keyed by message id, and reports changes through two subjects
 * observed on the main thread. attachChatId selects the chat, and no message is accepted until it
 * has been called. set marks the state initialized and emits every stored message to setter
 * subscribers. add emits only the messages it accepted, and only once set has run. A stored
 * message is replaced only by one whose createdAt is not earlier.
 */
package com.dordavel.channel.plugin.android.store2.state;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.util.CompareUtils;
import com.dordavel.rx.Observable;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.functions.Action1;
import com.dordavel.rx.subjects.PublishSubject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessagesState {
    private Map<String, Message> map;
    /**
     * Becomes true on the first set and is cleared by clear and reset. Until then, add stores
     * messages without emitting.
     */
    private boolean initialized;
    @Nullable
    private String chatId;

    private PublishSubject<Collection<Message>> setterSubject;
    private PublishSubject<Collection<Message>> upsertSubject;

    public MessagesState() {
        this.map = new HashMap<>();
        this.setterSubject = PublishSubject.create();
        this.upsertSubject = PublishSubject.create();
    }

    public Subscription attachSetterEvent(Action1<Collection<Message>> setter) {
        return this.setterSubject.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).subscribe(setter);
    }

    public Subscription attachUpsertEvent(Action1<Collection<Message>> upsert) {
        return this.upsertSubject.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).subscribe(upsert);
    }

    /**
     * A null chat id is ignored. Any other id switches chats and drops stored messages, but
     * initialized keeps its value.
     */
    public void attachChatId(@Nullable String chatId) {
        if (chatId != null) {
            this.chatId = chatId;
            this.map.clear();
        }
    }

    public void set(Collection<Message> collection) {
        if (collection != null) {
            this.initialized = true;
            addOperation(collection);
            // call setter
            if (this.setterSubject != null) {
                // Emits the map's live values view, not a snapshot.
                this.setterSubject.onNext(map.values());
            }
        }
    }

    /**
     * Moves the single message onto the main thread before merging it, so it is stored only after
     * this method has returned.
     */
    public void add(Message message) {
        if (message != null) {
            Observable.just(message).onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).subscribe(m -> {
                add(Collections.singleton(m));
            });
        }
    }

    public void add(Collection<Message> collection) {
        if (collection != null) {
            Collection<Message> newMessages = addOperation(collection);
            // Empty batches, such as messages from another chat or stale copies, produce no upsert
            // event.
            if (this.initialized && this.upsertSubject != null && newMessages.size() > 0) {
                this.upsertSubject.onNext(newMessages);
            }
        }
    }

    /**
     * Returns nothing when no chat is attached. A message is kept only when its chat id matches.
     * It replaces a stored one when CompareUtils.compare of the stored and incoming createdAt is
     * zero or less, so equal timestamps still overwrite. Returns the accepted messages, or an
     * empty collection.
     */
    @NonNull
    private Collection<Message> addOperation(Collection<Message> collection) {
        Map<String, Message> addMap = new HashMap<>();

        if (this.map != null && this.chatId != null) {
            for (Message message : collection) {
                if (message != null && this.chatId.equals(message.getChatId())) {
                    String key = message.getId();
                    Message oldbie = this.map.get(key);
                    if (oldbie == null || CompareUtils.compare(oldbie.getCreatedAt(), message.getCreatedAt()) <= 0) {
                        addMap.put(key, message);
                    }
                }
            }
            this.map.putAll(addMap);
        }

        return addMap.values();
    }

    public Map<String, Message> get() {
        return this.map;
    }

    /**
     * Drops the chat id as well, so attachChatId must be called again before any further message
     * is accepted.
     */
    public void clear() {
        this.chatId = null;
        this.initialized = false;
        this.map.clear();
    }

    public void reset() {
        this.chatId = null;
        this.initialized = false;
        this.map.clear();
    }
}
