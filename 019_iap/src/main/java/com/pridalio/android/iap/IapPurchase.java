package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.mobill.MobillPurchase;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as verified by the billing server. Made by {@link IapPurchaseFactory}.
 */
public class IapPurchase {

    @Nullable
    private final String packageName;
    @Nullable
    private final String storeCode;
    @Nullable
    private final String userId;
    @Nullable
    private final String paymentSequence;
    @Nullable
    private final String productId;
    @Nullable
    private final String productSeq;
    @Nullable
    private final String productType;
    @Nullable
    private final String paymentId;
    @Nullable
    private final String linkedPaymentId;
    @Nullable
    private final String originalPaymentId;
    @Nullable
    private final String accessToken;
    private final float price;
    @Nullable
    private final String priceCurrencyCode;
    @Nullable
    private final String purchaseType;
    private final long purchaseTime;
    private final long expiryTime;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    IapPurchase(@NonNull MobillPurchase source) {
        this.packageName = source.getPackageName();
        this.storeCode = source.getStoreCode();
        this.userId = source.getUserId();
        this.paymentSequence = source.getPaymentSequence();
        this.productId = source.getProductId();
        this.productSeq = source.getProductSeq();
        this.productType = source.getProductType();
        this.paymentId = source.getPaymentId();
        this.linkedPaymentId = source.getLinkedPaymentId();
        this.originalPaymentId = source.getOriginalPaymentId();
        this.accessToken = source.getAccessToken();
        this.price = source.getPrice();
        this.priceCurrencyCode = source.getPriceCurrencyCode();
        this.purchaseType = source.getPurchaseType();
        this.purchaseTime = source.getPurchaseTime();
        this.expiryTime = source.getExpiryTime();
        this.developerPayload = source.getDeveloperPayload();
        Map<String, String> sourceExtras = null;
        try {
            sourceExtras = source.getExtras();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.extras = sourceExtras;
    }

    @Nullable
    public String getPackageName() {
        return packageName;
    }

    @Nullable
    public String getStoreCode() {
        return storeCode;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getProductSeq() {
        return productSeq;
    }

    @Nullable
    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    @Nullable
    public String getLinkedPaymentId() {
        return linkedPaymentId;
    }

    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    public float getPrice() {
        return price;
    }

    @Nullable
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Nullable
    public String getPurchaseType() {
        return purchaseType;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt("packageName", packageName)
                .putOpt("storeCode", storeCode)
                .putOpt("userId", userId)
                .putOpt("paymentSeq", paymentSequence)
                .putOpt("productId", productId)
                .putOpt("productSeq", productSeq)
                .putOpt("productType", productType)
                .putOpt("paymentId", paymentId)
                .putOpt("linkedPaymentId", linkedPaymentId)
                .putOpt("originalPaymentId", originalPaymentId)
                .putOpt("accessToken", accessToken)
                .putOpt("price", price)
                .putOpt("priceCurrencyCode", priceCurrencyCode)
                .putOpt("purchaseType", purchaseType)
                .putOpt("purchaseTime", purchaseTime)
                .putOpt("expiryTime", expiryTime)
                .putOpt("developerPayload", developerPayload)
                .putOpt("extras", extras != null ? new JSONObject(extras) : null);
    }

    @Nullable
    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public String toJsonPrettyString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "IapPurchase: " + toJsonPrettyString();
    }
}
