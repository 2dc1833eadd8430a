/*
 * Carries optional purchase-flow objects into IapLoggerImpl, which turns each non-null field into
 * log keys and leaves null ones out. Instances come only from the Builder. Its setters record a
 * value, overwrite any earlier one and return the same builder for chaining, and build copies the
 * builder's current references into a new LogParams. Nothing is validated, so any combination of
 * fields, including none, is accepted.
 */
package com.pridalio.android.iap.huawei.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.huawei.billing.Purchase;

import java.util.List;

/**
 * {@link IapLogger}의 로그에 들어갈 데이터입니다.
 */
public final class LogParams {

    /**
     * Logged as productID after every other product-bearing field, so it takes precedence over
     * them.
     */
    @Nullable
    private final String productId;
    @Nullable
    private final IapProduct product;
    @Nullable
    private final IapReservation reservation;
    @Nullable
    private final IapPurchase purchase;
    /**
     * A Huawei billing Purchase whose purchaseData and developerPayload are expanded into indented
     * JSON when logged.
     */
    @Nullable
    private Purchase receipt;
    /**
     * Serialised under the products key; only the IapProduct fields of each element are logged.
     */
    @Nullable
    private final List<IapProductDetails> productDetails;
    /**
     * Serialised under the invalidProducts key.
     */
    @Nullable
    private final List<IapProduct> products;
    /**
     * Each element contributes productId, paymentId and originalPaymentId to the txtPurchases
     * string.
     */
    @Nullable
    private final List<IapPurchase> purchases;

    /**
     * Lists are stored by reference, not copied, so later changes to a passed-in list show up when
     * the entry is logged.
     */
    private LogParams(@Nullable String productId, @Nullable IapProduct product, @Nullable IapReservation reservation, @Nullable IapPurchase purchase, @Nullable Purchase receipt, @Nullable List<IapProductDetails> productDetails, @Nullable List<IapProduct> products, @Nullable List<IapPurchase> purchases) {
        this.productId = productId;
        this.product = product;
        this.reservation = reservation;
        this.purchase = purchase;
        this.receipt = receipt;
        this.productDetails = productDetails;
        this.products = products;
        this.purchases = purchases;
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    @Nullable
    public IapProduct getProduct() {
        return product;
    }

    @Nullable
    public IapReservation getReservation() {
        return reservation;
    }

    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }

    @Nullable
    public Purchase getReceipt() {
        return receipt;
    }

    @Nullable
    public List<IapProductDetails> getProductDetails() {
        return productDetails;
    }

    @Nullable
    public List<IapProduct> getProducts() {
        return products;
    }

    @Nullable
    public List<IapPurchase> getPurchases() {
        return purchases;
    }

    /**
     * Each call returns a new builder with every field null.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        @Nullable
        private String productId;
        @Nullable
        private IapProduct product;
        @Nullable
        private IapReservation reservation;
        @Nullable
        private IapPurchase purchase;
        @Nullable
        private Purchase receipt;
        @Nullable
        private List<IapProductDetails> productDetails;
        @Nullable
        private List<IapProduct> products;
        @Nullable
        private List<IapPurchase> purchases;

        /**
         * Private, so builder() is the only way to get one.
         */
        private Builder() {
        }

        public Builder setProductId(@Nullable String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProduct(@Nullable IapProduct product) {
            this.product = product;
            return this;
        }

        public Builder setReservation(@Nullable IapReservation reservation) {
            this.reservation = reservation;
            return this;
        }

        public Builder setPurchase(@Nullable IapPurchase purchase) {
            this.purchase = purchase;
            return this;
        }

        public Builder setReceipt(@Nullable Purchase receipt) {
            this.receipt = receipt;
            return this;
        }

        public Builder setProductDetails(@Nullable List<IapProductDetails> productDetails) {
            this.productDetails = productDetails;
            return this;
        }

        public Builder setProducts(@Nullable List<IapProduct> products) {
            this.products = products;
            return this;
        }

        public Builder setPurchases(@Nullable List<IapPurchase> purchases) {
            this.purchases = purchases;
            return this;
        }

        @NonNull
        public LogParams build() {
            // The builder stays usable after build. Building twice gives two instances that share
            // the same object and list references.
            return new LogParams(productId, product, reservation, purchase, receipt, productDetails, products, purchases);
        }
    }

}
