package com.pridalio.android.paycologin.http.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
* HTTP/HTTPS 에 대한 응답 객체 인터페이스
*
*/
public interface HttpResponse {

    /**
     * @return HTTP 상태 코드
     */
    int getCode();

    /**
     * @param code HTTP 상태 코드
     */
    void setCode(int code);

    /**
     * @return 메세지 내용
     */
    @Nullable
    String getMessage();

    /**
     * @param message 메세지 내용
     */
    void setMessage(@Nullable String message);

    /**
     * @return 응답 요청에 대한 내용
     */
    @NonNull
    String getBody();

    /**
     * @param body 응답 요청에 대한 내용
     */
    void setBody(@NonNull String body);

    /**
     * @return HTTP 응답 성공 여부
     */
    boolean isSuccessful();
}
