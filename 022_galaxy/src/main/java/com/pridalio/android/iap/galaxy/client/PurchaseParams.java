package com.pridalio.android.iap.galaxy.client;

import androidx.annotation.NonNull;

import com.pridalio.android.util.Validate;

/**
 * Purchase Params (Galaxy)
 */
public class PurchaseParams {
    @NonNull
    private final String productId;
    @NonNull
    private final String developerPayload;

    /**
     * Private, so instances come only from Builder.build(), which checks both values first.
     */
    private PurchaseParams(@NonNull String productId, @NonNull String developerPayload) {
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

    /**
     * Gets the productId.
     *
     * @return the productId
     */
    @NonNull
    public String productId() {
        return productId;
    }

    /**
     * Gets the developerPayload.
     *
     * @return the developerPayload
     */
    @NonNull
    public String developerPayload() {
        return developerPayload;
    }

    public static class Builder {
        private String productId;
        private String developerPayload;

        /**
         * Sets the productId.
         *
         * @param productId the productId
         * @return the Builder
         */
        public Builder productId(@NonNull String productId) {
            // Setters take values as given; nothing is checked until build(), so the fields can be
            // set in any order.
            this.productId = productId;
            return this;
        }

        /**
         * Sets the developerPayload.
         *
         * @param developerPayload the developerPayload
         * @return the Builder
         */
        public Builder developerPayload(@NonNull String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Builds the PurchaseParams.
         *
         * @return the PurchaseParams
         */
        public PurchaseParams build() {
            // Both fields must be non-null and non-empty when build() runs; an unset field remains
            // null and fails this check.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(developerPayload, "DeveloperPayload cannot be null or empty.");
            return new PurchaseParams(productId, developerPayload);
        }
    }
}
