package com.pridalio.android.paycologin.http.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;

/**
 *  HTTP/HTTPS Request 메세지관련 상수와 Request 객체 인터페이스
 */
public interface HttpRequest {

    /**
     * content type
     */
    String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    /**
     * Form bodies are key=value pairs joined by '&' and percent-encoded, e.g. a=1&b=x%20y.
     */
    String CONTENT_TYPE_JSON = "application/json";

    /**
     * HTTP header 필드 이름
     */
    String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Content-Length counts encoded bytes, not characters: in UTF-8 "가" is 3 bytes, so a
     * two-syllable Korean string is 6.
     */
    String HEADER_CONTENT_LENGTH = "Content-Length";

    /**
     * 전 통신 charset
     */
    String CHARSET_UTF8 = "UTF-8";

    /**
     * @return Request URI path
     */
    @Nullable
    String getPath();

    /**
     * @return HTTP 통신 메소드
     */
    @NonNull
    String getMethod();

    /**
     * @return 읽기 타임 딜레이 시간
     */
    int getReadTimeout();

    /**
     * @return 연결 타임 딜레이 시간
     */
    int getConnectTimeout();

    /**
     * @return HTTP 헤더 맵
     */
    @Nullable
    Map<String, String> getHeaders();

    /**
     * @return Request URI Query parameter
     */
    @Nullable
    Map<String, String> getQueryParameters();

    /**
     * @return body에 포함되어 전달될 JSON data
     */
    @Nullable
    JSONObject getBody();
}
