/*
 * Base subscriber whose callbacks do nothing until a subclass overrides them; the generic onError
 * narrows the error to RetrofitException before passing it to the typed overload.
 */
package com.dordavel.channel.plugin.android.network;

import com.dordavel.rx.Subscriber;

public class RestSubscriber<E> extends Subscriber<E> {

    @Override
    public void onNext(E restResponse) {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable error) {
        try {
            // A non-Retrofit error makes this cast throw, and the catch swallows it; any exception
            // thrown inside the typed handler is swallowed as well.
            onError((RetrofitException) error);
        }catch (Exception e) {
            // errors that are not RetrofitException are ignored
        }
    }

    public void onError(RetrofitException error) {

    }
}
