/*
 * Tracks in-flight requests by ActionType, so that starting or invoking one type stops the
 * requests tied to it. apiSubscribers holds the one subscriber currently registered under each
 * type. canceller holds, per type, the subscribers to unsubscribe when that type starts or is
 * invoked. All state is static, and the lazily created Action instance only carries the internal
 * methods reached through the static wrappers. invoke also broadcasts the type through a
 * PublishSubject that observers receive on the main thread.
 */
package com.dordavel.channel.plugin.android.global;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.com.annimon.stream.Stream;
import com.dordavel.rx.Observable;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.subjects.PublishSubject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Action {

    /**
     * Observers get only the types invoked after they subscribe; earlier ones are not replayed.
     */
    private static PublishSubject<ActionType> publishSubject = PublishSubject.create();
    private static Map<ActionType, RestSubscriber<?>> apiSubscribers = new ConcurrentHashMap<>();
    /**
     * Keyed by the type that triggers cancellation, not by the subscriber's own type. Sets are
     * created on demand in apiSubscribe.
     */
    private static Map<ActionType, Set<RestSubscriber>> canceller = new ConcurrentHashMap<>();

    @Nullable
    private static Action action;

    /**
     * The observable is subscribed before any registration, and the types are then stored on the
     * subscriber so later cleanup can find its map entries. For a target type, cancelInternal
     * first stops the previous holder and every subscriber waiting on that type, and only then
     * does this subscriber take the slot. Example: A runs with runBy(X) and B with cancelBy(X).
     * Running C with runBy(X) unsubscribes A and B and leaves C registered under X.
     */
    static <E> Subscription apiSubscribe(
        final Observable<E> observable,
        final RestSubscriber<E> subscriber,
        @Nullable final ActionType targetActionType,
        @Nullable final ActionType[] cancelActionTypes
    ) {
        final Subscription subscription = observable.subscribe(subscriber);

        subscriber.setActionSubscription(targetActionType, cancelActionTypes);

        if (null != targetActionType) {
            cancelInternal(targetActionType);
            apiSubscribers.put(targetActionType, subscriber);
        }

        if (null != cancelActionTypes) {
            for (ActionType cancelType : cancelActionTypes) {
                // Creates the set the first time a type is used for cancellation, and later
                // requests add to that same set.
                if (null == canceller.get(cancelType)) {
                    canceller.put(cancelType, new HashSet<>());
                }
                final Set<RestSubscriber> cancelSet = canceller.containsKey(cancelType) ? canceller.get(cancelType) : null;

                if (null != cancelSet) {
                    cancelSet.add(subscriber);
                }
            }
        }

        return subscription;
    }

    /**
     * Works in two passes. First it unsubscribes the subscriber registered under this type and
     * removes it from each cancel set it joined. Then it unsubscribes every subscriber in this
     * type's cancel set, drops their own type registrations and empties the set. Subscribers that
     * are already unsubscribed are not unsubscribed again.
     */
    private static void cancelInternal(ActionType actionType) {
        if (null != apiSubscribers) {
            final RestSubscriber cancelable = apiSubscribers.get(actionType);
            if (null != cancelable) {
                // cancel
                if (!cancelable.isUnsubscribed()) {
                    cancelable.unsubscribe();
                }

                // remove from canceller

                if (null != canceller && cancelable.getCancelTypes().length > 0) {
                    for (ActionType cancelType : cancelable.getCancelTypes()) {
                        final Set<RestSubscriber> cancelSet = canceller.get(cancelType);
                        if (null != cancelSet) {
                            cancelSet.remove(cancelable);
                        }
                    }
                }

                apiSubscribers.remove(actionType);
            }
        }

        if (null != canceller) {
            final Set<RestSubscriber> cancelSet = canceller.get(actionType);
            if (null != cancelSet) {
                for (final RestSubscriber cancelable : cancelSet) {
                    if (null != cancelable) {
                        if (!cancelable.isUnsubscribed()) {
                            cancelable.unsubscribe();
                        }
                        if (null != cancelable.getActionType()) {
                            apiSubscribers.remove(cancelable.getActionType());
                        }
                    }
                }
                cancelSet.clear();
            }
        }
    }

    /**
     * Cancels before emitting, so observers see the type only after the related requests have been
     * stopped.
     */
    private void invokeInternal(ActionType actionType) {
        cancelInternal(actionType);
        if (publishSubject != null) {
            publishSubject.onNext(actionType);
        }
    }

    /**
     * A subscriber still in the map counts as not running once it is unsubscribed.
     */
    private boolean isRunningInternal(ActionType actionType) {
        if (apiSubscribers.containsKey(actionType)) {
            Subscription sub = apiSubscribers.get(actionType);
            return null != sub && !sub.isUnsubscribed();
        } else {
            return false;
        }
    }

    /**
     * Each call returns a new chain on the shared subject. The buffer holds types while the main
     * thread catches up, instead of failing under backpressure.
     */
    private Observable<ActionType> observableInternal() {
        return publishSubject
            .onBackpressureBuffer()
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Removes only the bookkeeping and does not unsubscribe. After this, the subscriber no longer
     * holds its type slot or sits in the cancel sets it joined.
     */
    private void removeSubscriberInternal(RestSubscriber<?> subscriber) {
        if (null != subscriber.getActionType()) {
            apiSubscribers.remove(subscriber.getActionType());
        }

        if (subscriber.getCancelTypes().length > 0) {
            Stream
                .of(subscriber.getCancelTypes())
                .forEach(cancelType -> {
                    final Set<RestSubscriber> cancelSet = canceller.get(cancelType);
                    if (null != cancelSet) {
                        cancelSet.remove(subscriber);
                    }
                });
        }
    }

    /**
     * Only subscribers registered under a type are unsubscribed. Cancel sets are simply emptied,
     * and the subject stays usable afterwards.
     */
    private void releaseInternal() {
        for (final Subscription subscriber: apiSubscribers.values()) {
            if (null != subscriber && !subscriber.isUnsubscribed()) {
                subscriber.unsubscribe();
            }
        }
        apiSubscribers.clear();
        canceller.clear();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    @NonNull
    synchronized private static Action getAction() {
        if (action == null) {
            action = new Action();
        }

        return action;
    }

    /**
     * Any request tagged with this type or waiting on it through cancelBy is stopped before
     * observers are told.
     */
    public static void invoke(ActionType actionType) {
        getAction().invokeInternal(actionType);
    }
    static boolean isRunning(ActionType actionType) {
        return getAction().isRunningInternal(actionType);
    }
    public static Observable<ActionType> observable() {
        return getAction().observableInternal();
    }

    public static void removeSubscriber(RestSubscriber<?> subscriber) {
        getAction().removeSubscriberInternal(subscriber);
    }

    public static void release() {
        getAction().releaseInternal();
    }
}
