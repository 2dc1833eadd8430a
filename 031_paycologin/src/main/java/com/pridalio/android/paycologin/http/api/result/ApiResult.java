package com.pridalio.android.paycologin.http.api.result;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * API를 통해 얻어진 Response 데이터 객체의 상위 인터페이스
 *
 * @param <T> 하위 객체
 */
public interface ApiResult<T> {
    /**
     * @return 결과 코드
     */
    int getResultCode();

    /**
     * @return 결과 메세지
     */
    @NonNull
    String getResultMessage();

    /**
     * @return {@code true} 성공일 때, 그렇지 않으면 {@code false}
     */
    boolean isSuccessful();

    /**
     * @return JSON 데이터
     */
    @Nullable
    T getData();
}
