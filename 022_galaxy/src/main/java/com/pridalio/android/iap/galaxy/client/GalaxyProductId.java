/*
 * Wraps a single product identifier in an immutable value built through a nested Builder, whose
 * build() checks that the id is not null or empty before constructing.
 */
package com.pridalio.android.iap.galaxy.client;

import androidx.annotation.NonNull;

import com.pridalio.android.util.Validate;

public class GalaxyProductId {

    @NonNull
    private final String productId;

    private GalaxyProductId(@NonNull String productId) {
        this.productId = productId;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    public static class Builder {

        private String productId;

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * The setter only stores the value; any null or empty id is caught here instead.
         */
        public GalaxyProductId build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");

            return new GalaxyProductId(productId);
        }
    }
}
