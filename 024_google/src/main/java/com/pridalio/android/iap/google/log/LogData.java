package com.pridalio.android.iap.google.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapSubscriptionStatus;

import java.util.Collections;
import java.util.List;

/**
 * What an event log entry of a task carries besides its message.
 */
public final class LogData {

    @Nullable
    final IapProduct product;
    @Nullable
    final String productId;
    @Nullable
    final IapReservation reservation;
    @Nullable
    final List<IapProductDetails> productDetails;
    @Nullable
    final List<IapProduct> invalidProducts;
    @Nullable
    final Purchase purchase;
    @Nullable
    final IapPurchase iapPurchase;
    @Nullable
    final List<IapPurchase> purchases;
    @Nullable
    final List<IapSubscriptionStatus> subscriptions;

    private LogData(@NonNull Builder builder) {
        product = builder.product;
        productId = builder.productId;
        reservation = builder.reservation;
        productDetails = builder.productDetails;
        invalidProducts = builder.invalidProducts;
        purchase = builder.purchase;
        iapPurchase = builder.iapPurchase;
        purchases = builder.purchases;
        subscriptions = builder.subscriptions;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private IapProduct product;
        private String productId;
        private IapReservation reservation;
        private List<IapProductDetails> productDetails;
        private List<IapProduct> invalidProducts;
        private Purchase purchase;
        private IapPurchase iapPurchase;
        private List<IapPurchase> purchases;
        private List<IapSubscriptionStatus> subscriptions;

        private Builder() {
        }

        public Builder withProduct(@Nullable IapProduct product) {
            this.product = product;
            return this;
        }

        public Builder withProductId(@Nullable String productId) {
            this.productId = productId;
            return this;
        }

        public Builder withReservation(@Nullable IapReservation reservation) {
            this.reservation = reservation;
            return this;
        }

        public Builder withProductDetails(@Nullable IapProductDetails productDetails) {
            this.productDetails = productDetails != null ? Collections.singletonList(productDetails) : null;
            return this;
        }

        public Builder withProductDetails(@Nullable List<IapProductDetails> productDetails) {
            this.productDetails = productDetails;
            return this;
        }

        public Builder withInvalidProducts(@Nullable List<IapProduct> invalidProducts) {
            this.invalidProducts = invalidProducts;
            return this;
        }

        public Builder withPurchase(@Nullable Purchase purchase) {
            this.purchase = purchase;
            return this;
        }

        public Builder withIapPurchase(@Nullable IapPurchase iapPurchase) {
            this.iapPurchase = iapPurchase;
            return this;
        }

        public Builder withPurchases(@Nullable List<IapPurchase> purchases) {
            this.purchases = purchases;
            return this;
        }

        public Builder withSubscriptions(@Nullable List<IapSubscriptionStatus> subscriptions) {
            this.subscriptions = subscriptions;
            return this;
        }

        @NonNull
        public LogData build() {
            return new LogData(this);
        }
    }
}
