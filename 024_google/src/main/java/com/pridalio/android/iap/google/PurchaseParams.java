package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a purchase flow reserved (product type and payment sequence), kept with the Google Play purchase as its
 * obfuscated profile ID in a short JSON form, so that a purchase found later is verified against its reservation.
 */
public final class PurchaseParams {

    private static final String KEY_PRODUCT_TYPE = "t";
    private static final String KEY_PAYMENT_SEQ = "s";

    @NonNull
    private final String productType;
    @NonNull
    private final String paymentSeq;

    private PurchaseParams(@NonNull String productType, @NonNull String paymentSeq) {
        this.productType = productType;
        this.paymentSeq = paymentSeq;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /** The obfuscated profile ID form. */
    @NonNull
    public String toJsonString() throws JSONException {
        return new JSONObject()
                .put(KEY_PRODUCT_TYPE, productType)
                .put(KEY_PAYMENT_SEQ, paymentSeq)
                .toString();
    }

    /**
     * Parses the obfuscated profile ID form.
     *
     * @throws JSONException if it is not JSON or lacks a value.
     */
    @NonNull
    public static PurchaseParams parse(@NonNull String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new PurchaseParams(object.getString(KEY_PRODUCT_TYPE), object.getString(KEY_PAYMENT_SEQ));
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    @Override
    public String toString() {
        return "PurchaseParams{productType='" + productType + "', paymentSeq='" + paymentSeq + "'}";
    }

    public static final class Builder {
        @Nullable
        private String productType;
        @Nullable
        private String paymentSeq;
        @Nullable
        private String orderData;

        private Builder() {
        }

        public Builder productType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder paymentSeq(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /** The order data (JSON) of a purchase made with the former SDK, which holds productType and paymentSeq. */
        public Builder withOrderData(@NonNull String orderData) {
            this.orderData = orderData;
            return this;
        }

        /** The signature of the order data; the server checks it with the purchase, so it is not kept here. */
        public Builder withSignature(@Nullable String signature) {
            return this;
        }

        @NonNull
        public PurchaseParams build() throws JSONException {
            if (orderData != null) {
                JSONObject order = new JSONObject(orderData);
                productType = order.getString("productType");
                paymentSeq = order.getString("paymentSeq");
            }
            if (TextUtil.isEmpty(productType) || TextUtil.isEmpty(paymentSeq)) {
                throw new JSONException("Product type and payment sequence are required.");
            }
            return new PurchaseParams(productType, paymentSeq);
        }
    }
}
