package com.dordavel.channel.plugin.android.fcm;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dordavel.channel.plugin.android.ChannelPlugin;

/**
 * 채널톡 푸쉬를 위한 token 관리 클래스
 * 갱신된 FCM token 을 ChannelPlugin 에 전달합니다.
 */
public class ChannelFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Null or empty tokens are skipped, so initPushToken only ever receives a non-empty token.
        if (!TextUtils.isEmpty(refreshedToken)) {
            ChannelPlugin.initPushToken(refreshedToken);
        }
    }
}
