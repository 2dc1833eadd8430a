package com.pridalio.android.pushsdk;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * 구글 FCM Instance ID 가 변경되었을 때 응답하는 서비스입니다.
 * {@link TokenRefresher} 에 처리를 요청합니다.
 */
public class FcmIdListener extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Token changes from FCM go to the same TokenRefresher entry point as GCM's.
        TokenRefresher.onTokenInvalidated(this);
    }

}
