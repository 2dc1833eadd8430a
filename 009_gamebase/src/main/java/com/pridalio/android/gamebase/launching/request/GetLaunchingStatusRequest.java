package com.pridalio.android.gamebase.launching.request;

/**
 * getLaunchingStatus 호출을 위한 WebSocket Request 를 나타내는 클래스입니다.
 */
public final class GetLaunchingStatusRequest extends LaunchingRequest {
    public static final String GET_LAUNCHING_STATUS_API_ID = "getLaunchingStatus";
    private static final int GET_LAUNCHING_STATUS_RETRY_COUNT = 10;

    public GetLaunchingStatusRequest(String userId, long lastCheckedNoticeTime) {
        super(GET_LAUNCHING_STATUS_API_ID, userId, lastCheckedNoticeTime, GET_LAUNCHING_STATUS_RETRY_COUNT);
    }
}
