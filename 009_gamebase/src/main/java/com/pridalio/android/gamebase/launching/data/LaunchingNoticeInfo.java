package com.pridalio.android.gamebase.launching.data;

/**
 * 공지 정보 (launching.notice). 값은 모두 null 일 수 있다.
 */
public class LaunchingNoticeInfo {
    String title;
    String message;
    String url;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
