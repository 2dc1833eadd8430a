/*
 * Wraps a response body, parsed into a JSONObject, in a CommonApiResult, so callers always see
 * success with code 0 whatever the payload says. newResponse comes from
 * AbstractHttpResponseFactory.
 */
package com.pridalio.android.paycologin.http.response.factory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.paycologin.http.JsonParsable;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.api.result.CommonApiResult;
import com.pridalio.android.paycologin.http.response.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버에서 JSON으로 데이터 반환을 위한 팩토리 구현체
 */
public class JsonHttpResponseFactory extends AbstractHttpResponseFactory<JSONObject> {

    @NonNull
    @Override
    public ApiResult<JSONObject> getResult(@NonNull HttpResponse httpResponse, @Nullable JsonParsable<JSONObject> parser)
            throws JSONException {
        CommonApiResult<JSONObject> result = new CommonApiResult<>();
        // The parser argument is ignored; a body that is not a JSON object makes getResult throw
        // JSONException.
        result.setData(new JSONObject(httpResponse.getBody()));

        return result;
    }
}
