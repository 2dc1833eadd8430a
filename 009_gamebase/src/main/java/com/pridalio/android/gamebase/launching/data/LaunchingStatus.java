package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

public class LaunchingStatus extends ValueObject {

    /**
     * {@link com.pridalio.android.gamebase.Gamebase#initialize(Activity, GamebaseCallback)} 후에 게임을 할 수 있는 상태이며 문제가 없는 상태
     */
    public static final int IN_SERVICE = 200;

    /**
     * 최신 버전이 아닙니다. 최신버전으로 업데이트를 권장
     */
    public static final int RECOMMEND_UPDATE = 201;

    /**
     * 현재 QA 화이트리스트인 상태로 게임 이용이 가능한 상태
     */
    public static final int IN_SERVICE_BY_QA_WHITE_LIST = 202;

    /**
     * 기기에 설치된 앱이 최신 버전이 아닙니다. 업데이트 후 게임을 진행 필요
     */
    public static final int REQUIRE_UPDATE = 300;

    /**
     * 계정 또는 디바이스별로 이용 제한된 상태
     */
    public static final int BLOCKED_USER = 301;

    /**
     * 해당 앱은 서비스가 종료
     */
    public static final int TERMINATED_SERVICE = 302;

    /**
     * 특정 스토어 또는 기기로 접속 시 무료 점검이 지원되는 상태로 특정 스토어 및 기기를 제외하곤 게임 접속이 불가능한 상태
     */
    public static final int INSPECTING_SERVICE = 303;

    /**
     * 일반적인 점검상태로 현재 게임 접속이 불가능한 상태
     */
    public static final int INSPECTING_ALL_SERVICES = 304;

    /**
     * 런칭 서버 alive 체크 실패
     */
    public static final int INTERNAL_SERVER_ERROR = 500;

    int code;
    String message;

    /**
     * The constructor is package-private, so instances are only created inside this package.
     */
    LaunchingStatus() {}

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only 200, 201 and 202 count as playable. Every other code, including unknown ones, returns
     * false.
     */
    public boolean isPlayable() {
        switch ( code ) {
            case IN_SERVICE:
            case IN_SERVICE_BY_QA_WHITE_LIST:
            case RECOMMEND_UPDATE:
                return true;

            default:
                return false;
        }
    }

    /**
     * Both maintenance codes count as inspecting: 303 for a partial inspection and 304 for all
     * services.
     */
    public boolean isInspectingService() {
        switch ( code ) {
            case INSPECTING_ALL_SERVICES:
            case INSPECTING_SERVICE:
                return true;

            default:
                return false;
        }
    }
}
