package com.dordavel.channel.plugin.android.network;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.ChannelStore;
import com.dordavel.channel.plugin.android.global.CheckInPrefSupervisor;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.okhttp3.OkHttpClient;
import com.dordavel.okhttp3.Request;
import com.dordavel.retrofit2.Retrofit;
import com.dordavel.retrofit2.converter.gson.GsonConverterFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Builds the REST client. The server comes from one setting, the system property
 * SERVER_URL_PROPERTY (e.g. "http://127.0.0.1:8080"): REST calls go to it and the socket to its
 * "/app" namespace. Without it the production server is used.
 */
public class ServiceFactory {
    public static final String SERVER_URL_PROPERTY = "com.dordavel.channel.plugin.server";
    private static final String PRODUCTION_SERVER_URL = "https://ws.channel.io";

    /**
     * The setting, or null when it is not set.
     */
    @Nullable
    private static String getServerSetting() {
        return System.getProperty(SERVER_URL_PROPERTY);
    }

    public static String getServerUrl() {
        String setting = getServerSetting();
        return setting != null ? setting : PRODUCTION_SERVER_URL;
    }

    /**
     * The socket's address: the set server's "/app", else the given production address.
     */
    public static String getSocketUrl(String productionUrl) {
        String setting = getServerSetting();
        return setting != null ? setting + "/app" : productionUrl;
    }

    public static ChannelApi create() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    for (Map.Entry<String, String> header : getGuestHeaders().entrySet()) {
                        if (chain.request().header(header.getKey()) == null) {
                            builder.header(header.getKey(), header.getValue());
                        }
                    }
                    return chain.proceed(builder.build());
                })
                .build();

        return new Retrofit.Builder()
                .baseUrl(getServerUrl() + "/")
                .client(client)
                .addCallAdapterFactory(new RxErrorHandlingCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ChannelApi.class);
    }

    /**
     * Once checked in, calls go out as the stored guest: its veil id and, for a user, the host's
     * user id. A call that sets one of these headers itself, like check-in, keeps its own.
     */
    public static Map<String, String> getGuestHeaders() {
        Map<String, String> headers = new HashMap<>();
        Context context = ChannelStore.getContext();
        if (context != null && ChannelStore.isDataStored()) {
            String veilId = PrefSupervisor.getVeilId(context);
            String userId = CheckInPrefSupervisor.getUserId(context);
            if (veilId != null) {
                headers.put(Const.X_VEIL_ID, veilId);
            }
            if (userId != null) {
                headers.put("X-User-Id", userId);
            }
        }
        return headers;
    }
}
