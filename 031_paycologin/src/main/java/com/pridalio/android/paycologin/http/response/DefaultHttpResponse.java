package com.pridalio.android.paycologin.http.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.HttpURLConnection;

/**
 * {@link HttpResponse} 구현체
 */
public class DefaultHttpResponse implements HttpResponse {
    private int mCode;
    @Nullable private String mMessage;
    @NonNull private String mBody;

    public DefaultHttpResponse(int code, @Nullable String message, @NonNull String body) {
        mCode = code;
        mMessage = message;
        mBody = body;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public void setCode(int code) {
        mCode = code;
    }

    @Nullable
    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public void setMessage(@Nullable String message) {
        mMessage = message;
    }

    @NonNull
    @Override
    public String getBody() {
        return mBody;
    }

    @Override
    public void setBody(@NonNull String body) {
        mBody = body;
    }

    @Override
    public boolean isSuccessful() {
        return mCode == HttpURLConnection.HTTP_OK;
    }
}
