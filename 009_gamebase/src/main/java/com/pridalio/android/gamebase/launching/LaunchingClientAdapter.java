package com.pridalio.android.gamebase.launching;

/**
 * LaunchingClient 의 부가 데이터를 외부에서 조회하기 위한 인터페이스입니다.
 */
public interface LaunchingClientAdapter {
    /**
     * Both values are read on every launching request through the client.
     */
    String getUserId();

    long getLastCheckedNoticeTimeMillis();
}
