package com.dordavel.channel.plugin.android.network;

import android.support.annotation.Nullable;

import com.dordavel.retrofit2.Response;

import java.io.IOException;

/**
 * A failed call, by kind: the server answered with an error status (HTTP), the network failed
 * (NETWORK), or anything else went wrong (UNEXPECTED).
 */
public class RetrofitException extends RuntimeException {

    public enum Kind {
        HTTP,
        NETWORK,
        UNEXPECTED
    }

    private final Kind kind;

    private RetrofitException(String message, Kind kind, @Nullable Throwable cause) {
        super(message, cause);
        this.kind = kind;
    }

    public static RetrofitException httpError(Response response) {
        return new RetrofitException(response.code() + " " + response.message(), Kind.HTTP, null);
    }

    public static RetrofitException networkError(IOException exception) {
        return new RetrofitException(exception.getMessage(), Kind.NETWORK, exception);
    }

    public static RetrofitException unexpectedError(Throwable exception) {
        return new RetrofitException(exception.getMessage(), Kind.UNEXPECTED, exception);
    }

    public Kind getKind() {
        return kind;
    }
}
