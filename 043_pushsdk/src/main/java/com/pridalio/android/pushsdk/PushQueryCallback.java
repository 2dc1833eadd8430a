package com.pridalio.android.pushsdk;

/**
 * 발송정보 조회 결과를 전달받는 콜백입니다.
 */
public interface PushQueryCallback {
    /**
     * 푸시 발송정보 조회가 끝나면 호출됩니다.
     *
     * @param pushQueryResult 발송정보 조회 결과 데이터
     */
    void onQuery(PushQueryResult pushQueryResult);

}
