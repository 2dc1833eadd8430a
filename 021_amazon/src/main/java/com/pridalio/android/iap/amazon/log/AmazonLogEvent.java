package com.pridalio.android.iap.amazon.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.amazon.AmazonIapClient;
import com.pridalio.android.util.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The details of one Amazon task step that go with its log entry, as log fields. A later detail of
 * the builder overrides the keys that an earlier one set (productType, productID, ...).
 */
public final class AmazonLogEvent {

    @NonNull
    private final Map<String, Object> fields;

    private AmazonLogEvent(@NonNull Map<String, Object> fields) {
        this.fields = fields;
    }

    @NonNull
    Map<String, Object> getFields() {
        return fields;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, Object> fields = new HashMap<>();

        private Builder() {
        }

        public Builder withProduct(@NonNull IapProduct product) {
            fields.put("productType", product.getProductType());
            fields.put("productID", product.getProductId());
            fields.put("productSeq", product.getProductSequence());
            fields.put("productActivated", product.isActivated());
            return this;
        }

        public Builder withProductId(@NonNull String productId) {
            fields.put("productID", productId);
            return this;
        }

        public Builder withProductDetails(@NonNull IapProductDetails productDetails) {
            withProduct(productDetails);
            fields.put("txtProductDetails", TextUtil.emptyStringIfNull(productDetails.toJsonPrettyString()));
            return this;
        }

        public Builder withReservation(@NonNull IapReservation reservation) {
            fields.put("productType", reservation.getProductType());
            fields.put("productID", reservation.getProductId());
            fields.put("paymentSeq", reservation.getPaymentSeq());
            fields.put("txtReservation", TextUtil.emptyStringIfNull(reservation.toJsonPrettyString()));
            return this;
        }

        public Builder withPurchase(@NonNull IapPurchase purchase) {
            fields.put("productType", purchase.getProductType());
            fields.put("productID", purchase.getProductId());
            fields.put("productSeq", purchase.getProductSeq());
            fields.put("paymentID", TextUtil.emptyStringIfNull(purchase.getPaymentId()));
            fields.put("paymentSeq", purchase.getPaymentSequence());
            fields.put("txtPurchase", TextUtil.emptyStringIfNull(purchase.toJsonPrettyString()));
            return this;
        }

        /** An Amazon receipt: its receipt ID is logged as the payment ID. */
        public Builder withPurchase(@NonNull AmazonIapClient.Purchase purchase) {
            fields.put("productID", purchase.getProductId());
            fields.put("paymentID", purchase.getReceiptId());
            fields.put("txtReceipt", TextUtil.emptyStringIfNull(purchase.toJsonString()));
            return this;
        }

        public Builder setPurchases(@Nullable List<IapPurchase> purchases) {
            if (purchases != null) {
                JSONArray array = new JSONArray();
                for (IapPurchase purchase : purchases) {
                    array.put(json(purchase.toJsonString()));
                }
                fields.put("txtPurchases", array.toString());
            }
            return this;
        }

        public Builder setProductDetails(@Nullable List<IapProductDetails> productDetails) {
            if (productDetails != null) {
                fields.put("products", productsJson(productDetails));
            }
            return this;
        }

        public Builder setInvalidProducts(@Nullable List<IapProduct> products) {
            if (products != null) {
                fields.put("invalidProducts", productsJson(products));
            }
            return this;
        }

        public AmazonLogEvent build() {
            return new AmazonLogEvent(new HashMap<>(fields));
        }

        @NonNull
        private static String productsJson(@NonNull List<? extends IapProduct> products) {
            JSONArray array = new JSONArray();
            for (IapProduct product : products) {
                try {
                    array.put(new JSONObject()
                            .putOpt("productType", product.getProductType())
                            .putOpt("productSeq", product.getProductSequence())
                            .putOpt("productId", product.getProductId()));
                } catch (JSONException e) {
                    array.put(e.getMessage());
                }
            }
            return array.toString();
        }

        @Nullable
        private static Object json(@Nullable String text) {
            try {
                return text == null ? null : new JSONObject(text);
            } catch (JSONException e) {
                return text;
            }
        }
    }
}
