/*
 * Holds one outgoing request: four fixed identifiers set at construction, three optional
 * string-keyed maps for parameters, headers and payload, a random transaction id, and a retry
 * budget. Callers build it, add entries through the put methods, and then spend retries with
 * decreaseRetryCount until isNeedRetry returns false.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WebSocketRequest {
    private final String mProductId;
    private final String mApiId;
    private final String mApiVersion;
    private final String mAppId;
    /**
     * The three maps stay null until the first matching put call, so their getters return null for
     * a request that has no entries of that kind.
     */
    private Map<String, Object> mParameters;
    private Map<String, Object> mHeaders;
    private Map<String, Object> mPayload;
    /**
     * Each instance gets its own random UUID string when it is created, and nothing here changes
     * it afterwards.
     */
    private String mTransactionId = UUID.randomUUID().toString();
    private int mRetryCount;

    public WebSocketRequest(@NonNull String productId, @NonNull String apiId,
            @NonNull String apiVersion, @NonNull String appId, int retryCount) {
        mProductId = productId;
        mApiId = apiId;
        mApiVersion = apiVersion;
        mAppId = appId;
        mRetryCount = retryCount;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getApiId() {
        return mApiId;
    }

    public String getApiVersion() {
        return mApiVersion;
    }

    public String getAppId() {
        return mAppId;
    }

    public Map<String, Object> getParameters() {
        return mParameters;
    }

    public void putParameter(@NonNull String key, @NonNull Object parameter) {
        if (mParameters == null) {
            mParameters = new HashMap<>();
        }

        // A duplicate key replaces the earlier value.
        mParameters.put(key, parameter);
    }

    public Map<String, Object> getHeaders() {
        return mHeaders;
    }

    public void putHeader(@NonNull String key, @NonNull Object header) {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }

        mHeaders.put(key, header);
    }

    public Map<String, Object> getPayload() {
        return mPayload;
    }

    public void putPayload(@NonNull String key, @NonNull Object payload) {
        if (mPayload == null) {
            mPayload = new HashMap<>();
        }

        mPayload.put(key, payload);
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Stops at zero: a request built with 2 allows two decrements, after which isNeedRetry is
     * false. A negative starting value is left unchanged.
     */
    public void decreaseRetryCount() {
        if (mRetryCount > 0) {
            mRetryCount--;
        }
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public boolean isNeedRetry() {
        return mRetryCount > 0;
    }
}
