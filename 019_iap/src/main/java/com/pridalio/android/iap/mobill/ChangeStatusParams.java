/*
 * Carries the arguments for a purchase status change: a status string, an access token and
 * optional headers. A Builder fills one instance through chained setters, and build checks that
 * status and token are neither null nor empty before handing it out; headers are passed through
 * unchecked.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class ChangeStatusParams {

    /**
     * With SOURCE retention the annotation is dropped at compile time, so the three status strings
     * are a convention only and setPurchaseStatus accepts any non-empty text.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseStatus {
        String VERIFY_COMPLETED = "VERIFY_COMPLETED";
        String USER_CLOSE = "USER_CLOSE";
        String ITEM_FETCH_FAIL = "ITEM_FETCH_FAIL";
    }

    private String purchaseStatus;
    private String accessToken;
    @Nullable
    private Map<String, String> headers;

    @NonNull
    public String getPurchaseStatus() {
        return purchaseStatus;
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final ChangeStatusParams params = new ChangeStatusParams();

        private Builder() {
        }

        public Builder setPurchaseStatus(@NonNull String purchaseStatus) {
            params.purchaseStatus = purchaseStatus;
            return this;
        }

        public Builder setAccessToken(@NonNull String accessToken) {
            params.accessToken = accessToken;
            return this;
        }

        public Builder setHeaders(@Nullable Map<String, String> headers) {
            params.headers = headers;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so a setter called after build changes
         * the object already returned.
         */
        public ChangeStatusParams build() {
            Validate.notNullOrEmpty(params.purchaseStatus, "Purchase status cannot be null or empty.");
            Validate.notNullOrEmpty(params.accessToken, "Access token cannot be null or empty.");
            return params;
        }

    }

}
