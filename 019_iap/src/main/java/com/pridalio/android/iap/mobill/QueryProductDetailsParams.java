/*
 * Parameter object for a product-details query, holding an activated flag and optional request
 * headers. Get a Builder from newBuilder, set the flag and headers, then call build, which checks
 * the flag through Validate.notNull before the private constructor stores it.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * Loads the listed product details.
 */
@SuppressWarnings("WeakerAccess")
public class QueryProductDetailsParams {

    private final boolean activated;

    @Nullable
    private final Map<String, String> headers;

    private QueryProductDetailsParams(boolean activated, @Nullable Map<String, String> headers) {
        this.activated = activated;
        this.headers = headers;
    }

    public boolean isActivated() {
        return activated;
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
        /**
         * Boxed Boolean so an unset flag stays null and can be caught in build; a primitive would
         * silently default to false.
         */
        @Nullable
        private Boolean activated;
        @Nullable
        private Map<String, String> headers;

        public Builder setActivated(@NonNull Boolean activated) {
            this.activated = activated;
            return this;
        }

        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public QueryProductDetailsParams build() {
            Validate.notNull(activated, "Activated cannot be null.");
            // activated is unboxed to the primitive constructor parameter here, so it must be
            // non-null by this point.
            return new QueryProductDetailsParams(activated, headers);
        }
    }
}
