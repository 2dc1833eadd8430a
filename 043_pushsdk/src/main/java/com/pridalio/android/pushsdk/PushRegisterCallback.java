package com.pridalio.android.pushsdk;

/**
 * 푸시토큰 등록 결과를 전달받는 콜백입니다.
 */
public interface PushRegisterCallback {
    /**
     * 토큰등록이 끝나면 호출됩니다.
     *
     * @param registerResult 푸시토큰 등록결과 데이터
     */
    void onRegister(PushRegisterResult registerResult);
}
