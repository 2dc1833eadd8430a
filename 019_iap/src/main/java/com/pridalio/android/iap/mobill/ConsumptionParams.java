/*
 * Carries the payment sequence and access token needed to consume a purchase. The private
 * constructor leaves newBuilder as the only way to get an instance, and build rejects either value
 * when null or empty, so a freshly built object holds both.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.pridalio.android.util.Validate;

public class ConsumptionParams {

    private String paymentSequence;
    private String accessToken;

    private ConsumptionParams() {
    }

    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final ConsumptionParams params = new ConsumptionParams();

        private Builder() {
        }

        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            params.paymentSequence = paymentSequence;
            return this;
        }

        public Builder setAccessToken(@NonNull String accessToken) {
            params.accessToken = accessToken;
            return this;
        }

        /**
         * The instance returned is the one the builder keeps mutating, so use a builder for a
         * single object only.
         */
        public ConsumptionParams build() {
            Validate.notNullOrEmpty(params.paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(params.accessToken, "Access token cannot be null or empty.");
            return params;
        }

    }

}
