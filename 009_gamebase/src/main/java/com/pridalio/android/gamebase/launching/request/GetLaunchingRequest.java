package com.pridalio.android.gamebase.launching.request;

/**
 * getLaunching 호출을 위한 WebSocket Request 를 나타내는 클래스입니다.
 */
public final class GetLaunchingRequest extends LaunchingRequest {
    public static final String GET_LAUNCHING_API_ID = "getLaunching";
    private static final int GET_LAUNCHING_RETRY_COUNT = 10;

    public GetLaunchingRequest(String userId, long lastCheckedNoticeTime) {
        super(GET_LAUNCHING_API_ID, userId, lastCheckedNoticeTime, GET_LAUNCHING_RETRY_COUNT);
    }
}
