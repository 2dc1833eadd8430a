package com.pridalio.android.pushsdk;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * GCM Instance ID 가 변경되었을 때 응답하는 서비스입니다.
 * {@link TokenRefresher} 에 처리를 요청합니다.
 */
public class GcmIdListener extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Token changes from GCM go to the same TokenRefresher entry point as FCM's.
        TokenRefresher.onTokenInvalidated(this);
    }

}
