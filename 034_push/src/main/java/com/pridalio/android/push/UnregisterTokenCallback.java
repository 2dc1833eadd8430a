package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 토큰 해제 비동기 콜백 인터페이스
 */
public interface UnregisterTokenCallback {

    /**
     * 푸시 토큰 해제 결과를 전달받기 위한 메소드입니다.
     *
     * @param result 결과 객체.
     * @param unregisteredToken 결과로 전달받은 토큰 값.
     */
    void onUnregister(@NonNull PushResult result, @Nullable String unregisteredToken);
}
