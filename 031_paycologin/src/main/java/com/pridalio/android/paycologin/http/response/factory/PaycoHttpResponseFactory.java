/*
 * getResult hands the response body and parser straight to PaycoApiResult, whose constructor
 * decides success from the JSON. newResponse is inherited.
 */
package com.pridalio.android.paycologin.http.response.factory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.paycologin.http.JsonParsable;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.api.result.PaycoApiResult;
import com.pridalio.android.paycologin.http.response.HttpResponse;

import org.json.JSONException;

/**
 * PAYCO 서버에서 JSON으로 데이터 반환을 위한 팩토리 구현체
 *
 * @param <T> 하위 객체
 */
public class PaycoHttpResponseFactory<T> extends AbstractHttpResponseFactory<T> {

    @NonNull
    @Override
    public ApiResult<T> getResult(@NonNull HttpResponse httpResponse, @Nullable JsonParsable<T> parser)
            throws JSONException {
        // JSONException from the constructor reaches the caller; a null parser gives no data even
        // on success.
        return new PaycoApiResult<>(httpResponse.getBody(), parser);
    }
}
