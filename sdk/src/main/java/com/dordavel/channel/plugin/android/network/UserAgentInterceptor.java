/*
 * Adds a fixed User-Agent header to every OkHttp request that passes through this interceptor.
 */
package com.dordavel.channel.plugin.android.network;

import android.support.annotation.NonNull;

import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.util.draw.Display;
import com.dordavel.okhttp3.Interceptor;
import com.dordavel.okhttp3.Request;
import com.dordavel.okhttp3.Response;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {

    /**
     * Built once, when the interceptor is created. Display.isMobile() picks the mobile or tablet
     * format, which is then filled with the system user-agent property and a fixed string.
     */
    @NonNull
    private String channelUserAgent = String.format(Display.isMobile()
        ? Const.FORMAT_USER_AGENT_MOBILE
        : Const.FORMAT_USER_AGENT_TABLET,
        System.getProperty(Const.DEFAULT_ANDROID_USER_AGENT),
        "6.1.0");

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request request = chain.request();

        // header() replaces any User-Agent the request already has instead of adding a second one.
        request = request.newBuilder()
            .header(Const.HEADER_USER_AGENT, channelUserAgent)
            .build();

        return chain.proceed(request);
    }

}
