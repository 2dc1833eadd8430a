package com.pridalio.android.iap.huawei.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

/**
 * Product information that paid by user.
 */
public class PaymentProduct extends ProductBase {

    /* paymentSequence */
    @NonNull
    private final String paymentSequence;

    /**
     * Constructor.
     *
     * @param productType product type
     * @param productId product ID
     * @param paymentSequence payment sequence
     */
    private PaymentProduct(@NonNull String productType, @NonNull String productId,
                            @NonNull String paymentSequence) {
        // The builder has already checked all three values for null or empty, so they are stored
        // without further checks.
        super(productType, productId);
        this.paymentSequence = paymentSequence;
    }

    /**
     * Returns the payment sequence.
     *
     * @return payment sequence
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * Returns a builder for {@link PaymentProduct}.
     *
     * @return builder
     */
    public static Builder builder() {
        // Each call returns a new builder with every field null, so build() fails until all three
        // setters have been called.
        return new Builder();
    }

    /**
     * Builder for {@link PaymentProduct}.
     */
    public static class Builder {
        /* The product type. */
        @Nullable
        private String productType;

        /* The product ID. */
        @Nullable
        private String productId;

        /* The payment sequence. */
        @Nullable
        private String paymentSequence;

        /**
         * Empty constructor.
         */
        private Builder() {
        }

        /**
         * Sets the product type.
         *
         * @param productType product type
         * @return this builder
         */
        public Builder setProductType(@NonNull String productType) {
            // The setters accept any value, including null or empty. All checks are left to
            // build().
            this.productType = productType;
            return this;
        }

        /**
         * Sets the product ID.
         *
         * @param productId product ID
         * @return this builder
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets the payment sequence.
         *
         * @param paymentSequence payment sequence
         * @return this builder
         */
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * Returns the {@link PaymentProduct} that is created from this builder.
         *
         * @return {@link PaymentProduct}
         */
        public PaymentProduct build() {
            // All three fields must be set and non-empty. A missing or empty field stops the build
            // here, and no object is created.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");

            // The builder's fields are copied into a new object, so a later setter call on the
            // same builder does not change an instance that was already built.
            return new PaymentProduct(productType, productId, paymentSequence);
        }
    }

}
