/*
 * Immutable parameter object for querying a user's activated purchases, carrying a required user
 * ID and optional request headers. Callers get a Builder from newBuilder, chain setUserId and
 * setHeaders in any order, then call build, which hands userId to Validate.notNullOrEmpty before
 * calling the private constructor.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * Query the activated purchases encapsulation class.
 */
@SuppressWarnings("WeakerAccess")
public class QueryActivatedPurchasesParams {

    @NonNull
    private final String userId;

    @Nullable
    private final Map<String, String> headers;

    /**
     * Private, so instances come only from Builder.build. The headers map is kept as the same
     * instance passed in, so later changes by the caller show through getHeaders.
     */
    private QueryActivatedPurchasesParams(@NonNull String userId, @Nullable Map<String, String> headers) {
        this.userId = userId;
        this.headers = headers;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    @SuppressWarnings("WeakerAccess")
    public static class Builder {
        @Nullable
        private String userId;
        @Nullable
        private Map<String, String> headers;

        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public QueryActivatedPurchasesParams build() {
            Validate.notNullOrEmpty(userId, "User ID cannot be null.");
            return new QueryActivatedPurchasesParams(userId, headers);
        }
    }
}
