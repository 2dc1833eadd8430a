package com.pridalio.android.gamebase;

/**
 * SDK 버전 정보 클래스
 */
public class GamebaseVersion {
    /**
     * SDK version 정보
     */
    public static final String SDK_VERSION = "1.1.3.3";
}
