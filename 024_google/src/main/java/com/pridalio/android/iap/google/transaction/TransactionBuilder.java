package com.pridalio.android.iap.google.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.PurchaseParams;
import com.pridalio.android.util.Validate;

import org.json.JSONException;

/**
 * Builds {@link Transaction}s: from a reservation's {@link PurchaseParams} a {@link ReceiptTransaction}, from a
 * user a {@link PriceTransaction}.
 */
public final class TransactionBuilder {

    private TransactionBuilder() {
    }

    @NonNull
    public static ReceiptBuilder fromParams(@NonNull PurchaseParams params) {
        return new ReceiptBuilder(params);
    }

    @NonNull
    public static PriceBuilder from(@NonNull GoogleIapUser user) {
        return new PriceBuilder(user.getUserId());
    }

    public static final class ReceiptBuilder {
        @NonNull
        private final PurchaseParams params;
        @Nullable
        private String productId;
        @Nullable
        private String userId;

        private ReceiptBuilder(@NonNull PurchaseParams params) {
            this.params = params;
        }

        public ReceiptBuilder productId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /** The user's transaction user ID. */
        public ReceiptBuilder userId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public ReceiptTransaction build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            try {
                return new ReceiptTransaction(params, productId, userId);
            } catch (JSONException e) {
                // Two strings always make JSON.
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class PriceBuilder {
        @NonNull
        private final String userId;
        @Nullable
        private String category;
        @Nullable
        private String productId;
        private long priceMicros;
        @Nullable
        private String currencyCode;

        private PriceBuilder(@NonNull String userId) {
            this.userId = userId;
        }

        /** The product type. */
        public PriceBuilder withSku(@NonNull String category) {
            this.category = category;
            return this;
        }

        /** The product ID. */
        public PriceBuilder withIdentifier(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public PriceBuilder withPrice(long priceMicros) {
            this.priceMicros = priceMicros;
            return this;
        }

        public PriceBuilder withCurrency(@NonNull String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        @NonNull
        public PriceTransaction build() throws IapException {
            if (category == null) {
                throw IapExceptions.NULL_PRODUCT_TYPE;
            }
            if (productId == null) {
                throw IapExceptions.NULL_PRODUCT_ID;
            }
            if (currencyCode == null) {
                throw IapExceptions.NULL_PRICE_CURRENCY_CODE;
            }
            return new PriceTransaction(category, productId, userId, priceMicros, currencyCode);
        }
    }
}
