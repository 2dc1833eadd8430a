package com.pridalio.android.paycologin.http.response.factory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.paycologin.http.JsonParsable;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.api.result.CommonApiResult;
import com.pridalio.android.paycologin.http.response.HttpResponse;

/**
 * 서버 응답 데이터를 파싱하지 않고 그대로 사용할때
 * 보통 별도의 서버 에러 처리를 하지 않을 때 혹은 HTTP 응답코드 처리
 */
public class StringHttpResponseFactory extends AbstractHttpResponseFactory<String> {

    @NonNull
    @Override
    public ApiResult<String> getResult(@NonNull HttpResponse httpResponse, @Nullable JsonParsable<String> parser) {
        // The parser is ignored and the body is returned unchanged; the result reports success
        // with code 0 whatever the HTTP status was.
        CommonApiResult<String> result = new CommonApiResult<>();
        result.setData(httpResponse.getBody());

        return result;
    }
}
