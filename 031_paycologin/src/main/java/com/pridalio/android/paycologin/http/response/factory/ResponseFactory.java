package com.pridalio.android.paycologin.http.response.factory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.paycologin.http.JsonParsable;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.response.HttpResponse;

import org.json.JSONException;

/**
 * Http 통신 중 서버에서 받은 응답을 설정하기 위한 팩토리
 */
public interface ResponseFactory<T> {

    /**
     * HTTP 응답 코드에서 에러 처리를 할 경우 필요한 Response 객체
     *
     * @param code HTTP 응답코드
     * @param body 서버 응답 메세지
     * @param message HTTP 응답 메세지
     *
     * @return {@link HttpResponse} 객체
     */
    @NonNull
    HttpResponse newResponse(int code, @Nullable String message, @NonNull String body);

    /**
     * 서버 데이터 파싱을 필요로 하는 팩토리
     * Error API일 때는 정의된 형태로 모든 API가 동일할 것이고
     * 실제 데이터는 각 API별로 다를수 있어 콜백을 요구
     *
     * @param httpResponse HTTP 서버 응답객체
     * @param parser HTTP 응답 파싱 Json 데이터를 객체로 변경을 위한 콜백
     *
     * @return {@link ApiResult} 객체
     *
     * @throws JSONException
     *
     * @see JsonParsable
     */
    @NonNull
    ApiResult<T> getResult(@NonNull HttpResponse httpResponse,
                           @Nullable JsonParsable<T> parser)
            throws JSONException;
}
