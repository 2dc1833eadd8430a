/*
 * Immutable parameter object for querying a user's subscription status, carrying a required user
 * ID, a flag for including expired subscriptions and optional request headers. A Builder from
 * newBuilder collects the values in any order. Its build passes the user ID to
 * Validate.notNullOrEmpty and the flag to Validate.notNull, then unboxes the flag into the private
 * constructor.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * Query the status of subscriptions encapsulation class.
 */
@SuppressWarnings("WeakerAccess")
public class QuerySubscriptionsStatusParams {

    @NonNull
    private final String userId;

    private final boolean includeExpiredSubscriptions;

    @Nullable
    private final Map<String, String> headers;

    private QuerySubscriptionsStatusParams(@NonNull String userId, boolean includeExpiredSubscriptions, @Nullable Map<String, String> headers) {
        this.userId = userId;
        this.includeExpiredSubscriptions = includeExpiredSubscriptions;
        this.headers = headers;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public boolean isIncludeExpiredSubscriptions() {
        return includeExpiredSubscriptions;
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
        /**
         * Boxed so that never calling setIncludeExpiredSubscriptions leaves it null and build can
         * catch it. The setter takes a primitive, so once it is called the value is never null.
         */
        @Nullable
        private Boolean includeExpiredSubscriptions;
        @Nullable
        private Map<String, String> headers;

        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setIncludeExpiredSubscriptions(boolean includeExpiredSubscriptions) {
            this.includeExpiredSubscriptions = includeExpiredSubscriptions;
            return this;
        }

        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public QuerySubscriptionsStatusParams build() {
            // Both the user ID and the expired-subscriptions flag must be set; headers are
            // optional and pass through as given.
            Validate.notNullOrEmpty(userId, "User ID cannot be null.");
            Validate.notNull(includeExpiredSubscriptions, "IncludeExpiredSubscriptions cannot be null");
            return new QuerySubscriptionsStatusParams(userId, includeExpiredSubscriptions, headers);
        }
    }

}
