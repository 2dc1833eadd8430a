package com.pridalio.android.paycologin.http.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.paycologin.util.Validate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link HttpRequest} 구현체
 */
public class DefaultHttpRequest implements HttpRequest {

    @Nullable private final String mPath;
    @NonNull  private final String mMethod;
    private   final int mReadTimeout;
    private   final int mConnectTimeout;
    @Nullable private final Map<String, String> mHeaders;
    @Nullable private final Map<String, String> mQueryParameters;
    @Nullable private final JSONObject mBody;

    /**
     * Headers, query parameters and body are the builder's own instances, so adding to the builder
     * after build() also changes requests already built.
     */
    private DefaultHttpRequest(@NonNull Builder builder) {
        mPath = builder.mPath;
        mMethod = builder.mMethod;
        mReadTimeout = builder.mReadTimeout;
        mConnectTimeout = builder.mConnectTimeout;
        mHeaders = builder.mHeaders;
        mBody = builder.mBody;
        mQueryParameters = builder.mQueryParameters;
    }

    /**
     * Null when the builder's path() was never called.
     */
    @Nullable
    @Override
    public String getPath() {
        return mPath;
    }

    @NonNull
    @Override
    public String getMethod() {
        return mMethod;
    }

    @Override
    public int getReadTimeout() {
        return mReadTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Nullable
    @Override
    public Map<String, String> getQueryParameters() {
        return mQueryParameters;
    }

    @Nullable
    @Override
    public JSONObject getBody() {
        return mBody;
    }

    /**
     * HTTP/HTTPS Request 를 위한 빌더 클래스
     */
    public static class Builder {

        @Nullable private String mPath;
        @NonNull private final String mMethod;
        /**
         * Both timeouts default to 5000 ms, i.e. 5 seconds. The setters store any value unchecked.
         */
        private int mReadTimeout = 5000;
        private int mConnectTimeout = 5000;
        @Nullable private Map<String, String> mHeaders;
        @Nullable private Map<String, String> mQueryParameters;
        @Nullable private JSONObject mBody;

        /**
         * @param method 설정하고자 하는 http method type(GET, PUT, DELETE...)
         */
        @SuppressWarnings("WeakerAccess")
        public Builder(@NonNull String method) {
            // The method is checked only in build(), not here.
            mMethod = method;
        }

        /**
         * @param path URI path
         * @return API builder
         */
        @NonNull
        public Builder path(@NonNull String path) {
            mPath = path;
            return this;
        }

        /**
         * 읽기 타임아웃 딜레이 타임 변경을 위한 Setter.
         * 네트워크 성능이 나빠 응답이 늦거나 서버와 같더라도 응답이 늦을 경우 설정
         *
         * @param timeout 읽기 타임아웃 딜레이 시간(ms)
         * @return API builder
         */
        @NonNull
        public Builder setReadTimeout(int timeout) {
            mReadTimeout = timeout;
            return this;
        }

        /**
         * 연결 타임아웃 딜레이 타임 변경을 위한 Setter.
         * 네트워크 요청 시 연결 속도가 너무 느릴 때 타임아웃 되는 것을 방지하기 위해 설정
         *
         * @param timeout 연결 타임아웃 딜레이 시간(ms)
         * @return API builder
         */
        @NonNull
        public Builder setConnectTimeout(int timeout) {
            mConnectTimeout = timeout;
            return this;
        }

        /**
         * HTTP 헤더  정보의 추가를 위한 Setter
         *
         * @param key HTTP 헤더 필드 이름
         * @param value HTTP 헤더 필드 값
         * @return API builder
         *
         * @see {@link DefaultHttpRequest#getHeaders()}
         */
        @NonNull
        public Builder addHeader(@NonNull String key, @Nullable String value) {
            // The map is created on first use, so getHeaders() returns null rather than an empty
            // map when no header was added. A repeated key keeps the last value.
            if (mHeaders == null) {
                mHeaders = new HashMap<>();
            }
            mHeaders.put(key, value);
            return this;
        }

        /**
         * @param key 쿼리 스트링 키
         * @param value 쿼리 스트링 값
         *
         * @return API builder
         */
        @NonNull
        public Builder addQueryParameter(@NonNull String key, @NonNull String value) {
            // Same lazy creation as headers; a repeated key overwrites, so one key cannot carry
            // several values.
            if (mQueryParameters == null) {
                mQueryParameters = new HashMap<>();
            }
            mQueryParameters.put(key, value);
            return this;
        }

        /**
         * @param key body 의 키
         * @param value body 에 맵핑되는 값
         *
         * @return API builder
         *
         * @throws JSONException
         */
        @NonNull
        public Builder addBody(@NonNull String key, @NonNull String value)
                throws JSONException {
            // The body stays null until the first addBody call; putting an existing key replaces
            // its value.
            if (mBody == null) {
                mBody = new JSONObject();
            }
            mBody.put(key, value);

            return this;
        }

        /**
         * @param key body 의 키
         * @param value body 에 맵핑되는 값
         *
         * @return API builder
         *
         * @throws JSONException
         */
        @NonNull
        public Builder addBody(@NonNull String key, @NonNull Object value)
                throws JSONException {
            // org.json rejects NaN or infinite numbers with JSONException, and a null value
            // removes the key instead of storing it.
            if (mBody == null) {
                mBody = new JSONObject();
            }
            mBody.put(key, value);

            return this;
        }

        /**
         * @return 요청 객체
         */
        @NonNull
        public DefaultHttpRequest build() {
            // Checked at build time, so a Builder made with an empty method fails only here.
            Validate.notNullOrEmpty(mMethod, "method cannot be null");
            return new DefaultHttpRequest(this);
        }
    }
}
