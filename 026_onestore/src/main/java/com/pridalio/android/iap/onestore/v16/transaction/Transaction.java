/*
 * An immutable record of a product id, product type and payment sequence. Outside this package it
 * can only be created through TransactionBuilder, whose build checks each field with
 * Validate.notNullOrEmpty before calling the constructor. toJson writes the three fields under
 * fixed keys; the compact and pretty string forms wrap it and return null if JSON building fails.
 */
package com.pridalio.android.iap.onestore.v16.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public final class Transaction {

    @NonNull
    private final String productId;
    @NonNull
    private final String productType;
    @NonNull
    private final String paymentSeq;

    /**
     * Package-private and unchecked; validation is left to the builder.
     */
    Transaction(@NonNull String productId, @NonNull String productType, @NonNull String paymentSeq) {
        this.productId = productId;
        this.productType = productType;
        this.paymentSeq = paymentSeq;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        // The keys match the Java field names; putOpt would leave out a null field.
        return new JSONObject()
            .putOpt("productId", productId)
            .putOpt("productType", productType)
            .putOpt("paymentSeq", paymentSeq);
    }

    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public String toPrettyJsonString() {
        try {
            // An indent of 2 spaces per nesting level.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        //noinspection ConstantConditions
        return "IapTransaction: " + toPrettyJsonString();
    }

    @NonNull
    public static TransactionBuilder builder() {
        return new TransactionBuilder();
    }

    /**
     * Fields stay nullable until build, and each setter returns this so calls can be chained.
     */
    public static class TransactionBuilder {

        @Nullable private String productId;
        @Nullable private String productType;
        @Nullable private String paymentSeq;

        /**
         * The private constructor forces callers to go through Transaction.builder().
         */
        private TransactionBuilder() {

        }

        public TransactionBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public TransactionBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public TransactionBuilder setPaymentSeq(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        public Transaction build() {
            // The fields are checked in declaration order, productId, productType, then
            // paymentSeq, before any object is created.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSeq, "Payment sequence cannot be null or empty.");

            return new Transaction(productId, productType, paymentSeq);
        }

    }
}
