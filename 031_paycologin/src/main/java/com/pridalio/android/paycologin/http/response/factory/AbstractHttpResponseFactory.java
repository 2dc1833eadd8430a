package com.pridalio.android.paycologin.http.response.factory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.paycologin.http.response.DefaultHttpResponse;
import com.pridalio.android.paycologin.http.response.HttpResponse;

/**
 * {@link ResponseFactory} 추상 클래스로 {@link HttpResponse}만 생성하도록 design한 클래스
 *
 * @param <T> 하위 객체
 */
public abstract class AbstractHttpResponseFactory<T> implements ResponseFactory<T> {

    /**
     * All subclasses share this plain wrapper for status, message and body; they differ only in
     * how getResult turns the body into an ApiResult.
     */
    @NonNull
    @Override
    public HttpResponse newResponse(int code, @Nullable String message, @NonNull String body) {
        return new DefaultHttpResponse(code, message, body);
    }
}
