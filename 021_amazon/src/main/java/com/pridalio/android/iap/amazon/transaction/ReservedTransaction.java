/*
 * Describes a transaction tied to a payment sequence. A Builder collects the fields and checks
 * them before calling the package-private constructor. Its JSON adds the sequence under the short
 * key "paymentSeq" to the base type and ID. toString wraps the indented form of that JSON.
 */
package com.pridalio.android.iap.amazon.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReservedTransaction extends BaseTransaction {
    @NonNull
    private final String paymentSequence;

    /**
     * Package-private, so code outside this package has to go through the builder and its checks.
     */
    ReservedTransaction(@NonNull String productType, @NonNull String productId, @NonNull String paymentSequence) {
        super(productType, productId);
        this.paymentSequence = paymentSequence;
    }

    @NonNull
    public String getPaymentSequence() {
        return this.paymentSequence;
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        // The key is "paymentSeq", not the field name, so readers of this JSON must use that
        // spelling.
        return super.toJson().putOpt("paymentSeq", this.paymentSequence);
    }

    @Nullable
    @Override
    public String toJsonString() {
        // Same result as the base version: toJson dispatches to this class, so the sequence is
        // included, and a failure yields null.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public String toPrettyJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    public String toString() {
        // toPrettyJsonString can return null, in which case the text reads "IapTransaction: null".
        return "IapTransaction: " + toPrettyJsonString();
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The setters can be called in any order. A repeated call to the same setter replaces the
     * earlier value.
     */
    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private String productType;
        @Nullable
        private String paymentSequence;

        private Builder() {
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * The three string fields are each passed to Validate.notNullOrEmpty, with a message
         * naming the field, before the constructor is reached.
         */
        public ReservedTransaction build() {
            Validate.notNullOrEmpty(this.productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(this.productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(this.paymentSequence, "Payment sequence cannot be null or empty.");
            return new ReservedTransaction(this.productType, this.productId, this.paymentSequence);
        }
    }
}
