package com.dordavel.channel.plugin.android.store2.state;

import com.dordavel.rx.Subscription;
import com.dordavel.rx.functions.Action1;
import com.dordavel.rx.subjects.PublishSubject;

/**
 * A value that listeners attach to; post hands the current value to every attached listener, on
 * the posting thread.
 */
public abstract class BaseState<E> {
    private final PublishSubject<E> subject = PublishSubject.create();

    public abstract E get();

    public abstract void reset();

    public Subscription attach(Action1<E> listener) {
        return subject.subscribe(listener);
    }

    protected void post() {
        subject.onNext(get());
    }
}
