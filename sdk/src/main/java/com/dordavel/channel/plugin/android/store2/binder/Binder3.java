/*
 * Combines three states into one callback. bind attaches to each state so that a change in any one
 * of them calls the subscriber with the new value plus the current values of the other two. It
 * then calls the subscriber once straight away with all three current values. unbind cancels
 * whichever subscriptions are still live and clears them, so it is harmless before bind or when
 * called twice.
 */
package com.dordavel.channel.plugin.android.store2.binder;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.store2.state.BaseState;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.functions.Action3;

public class Binder3<E, F, G> extends Binder {
    private BaseState<E> state1;
    private BaseState<F> state2;
    private BaseState<G> state3;

    @Nullable
    private Subscription subscription1;
    @Nullable
    private Subscription subscription2;
    @Nullable
    private Subscription subscription3;

    public Binder3(BaseState<E> state1, BaseState<F> state2, BaseState<G> state3) {
        this.state1 = state1;
        this.state2 = state2;
        this.state3 = state3;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public Binder3 bind(Action3<E, F, G> subscriber) {
        this.subscription1 = this.state1.attach(e -> subscriber.call(e, this.state2.get(), this.state3.get()));
        this.subscription2 = this.state2.attach(f -> subscriber.call(this.state1.get(), f, this.state3.get()));
        this.subscription3 = this.state3.attach(g -> subscriber.call(this.state1.get(), this.state2.get(), g));

        // invocation for first time
        subscriber.call(this.state1.get(), this.state2.get(), this.state3.get());

        return this;
    }

    @Override
    public void unbind() {
        if (subscription1 != null && !subscription1.isUnsubscribed()) {
            subscription1.unsubscribe();
        }
        if (subscription2 != null && !subscription2.isUnsubscribed()) {
            subscription2.unsubscribe();
        }
        if (subscription3 != null && !subscription3.isUnsubscribed()) {
            subscription3.unsubscribe();
        }

        // Clearing the references after unsubscribing makes a later unbind skip all three blocks.
        subscription1 = null;
        subscription2 = null;
        subscription3 = null;
    }
}
