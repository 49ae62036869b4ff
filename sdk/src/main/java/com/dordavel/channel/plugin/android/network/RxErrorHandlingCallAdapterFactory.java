/*
 * Wraps the stock RxJava call adapter so that any Observable a ChannelApi call returns turns its
 * errors into RetrofitException by kind; other return types pass through unchanged.
 */
package com.dordavel.channel.plugin.android.network;

import com.dordavel.retrofit2.Call;
import com.dordavel.retrofit2.CallAdapter;
import com.dordavel.retrofit2.HttpException;
import com.dordavel.retrofit2.Retrofit;
import com.dordavel.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.dordavel.rx.Observable;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * RxJava call adapter whose errors all arrive as RetrofitException.
 */
class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    private final RxJavaCallAdapterFactory original = RxJavaCallAdapterFactory.create();

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        @SuppressWarnings("unchecked")
        final CallAdapter<Object, Object> wrapped = (CallAdapter<Object, Object>) original.get(returnType, annotations, retrofit);
        // The stock factory returns null for return types it cannot adapt; passing null on lets
        // Retrofit try its next factory.
        if (wrapped == null) {
            return null;
        }
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return wrapped.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                Object adapted = wrapped.adapt(call);
                if (adapted instanceof Observable) {
                    // Values flow through untouched and only the error is swapped; e.g. a 404
                    // answer arrives as Kind.HTTP with a message of "404" and the status text.
                    return ((Observable<?>) adapted).onErrorResumeNext(e -> Observable.error(asRetrofitException(e)));
                }
                return adapted;
            }
        };
    }

    /**
     * HttpException is not an IOException, so each check picks one kind: timeouts and dropped
     * connections are IOExceptions and become NETWORK, anything else UNEXPECTED.
     */
    private static RetrofitException asRetrofitException(Throwable throwable) {
        if (throwable instanceof HttpException) {
            return RetrofitException.httpError(((HttpException) throwable).response());
        }
        if (throwable instanceof IOException) {
            return RetrofitException.networkError((IOException) throwable);
        }
        return RetrofitException.unexpectedError(throwable);
    }
}
