package com.pridalio.android.iap.galaxy;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.security.HashAlgorithm;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

/**
 * The pass-through parameter of a Galaxy payment: which reservation the payment belongs to. It
 * holds the MD5 of the app key (never the key), the product type, the payment sequence and the
 * user ID, as Base64 of a JSON object; the store hands it back with the purchase.
 */
final class GalaxyPayload {
    private static final String APP_KEY_KEY = "ak";
    private static final String PRODUCT_TYPE_KEY = "pt";
    private static final String PAYMENT_SEQ_KEY = "ps";
    private static final String USER_ID_KEY = "uk";

    @NonNull
    private final String appKeyHash;
    @NonNull
    private final String productType;
    @NonNull
    private final String paymentSequence;
    @NonNull
    private final String userId;

    private GalaxyPayload(@NonNull String appKeyHash, @NonNull String productType,
                          @NonNull String paymentSequence, @NonNull String userId) {
        this.appKeyHash = appKeyHash;
        this.productType = productType;
        this.paymentSequence = paymentSequence;
        this.userId = userId;
    }

    @NonNull
    static GalaxyPayload create(@NonNull String appKey, @NonNull String productType,
                                @NonNull String paymentSequence, @NonNull String userId) {
        return new GalaxyPayload(md5Hex(appKey), productType, paymentSequence, userId);
    }

    /**
     * Reads a pass-through parameter; {@code null} when there is none or it is not one of ours.
     */
    @Nullable
    static GalaxyPayload parse(@Nullable String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8));
            return new GalaxyPayload(json.getString(APP_KEY_KEY), json.getString(PRODUCT_TYPE_KEY),
                    json.getString(PAYMENT_SEQ_KEY), json.getString(USER_ID_KEY));
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    boolean matchesAppKey(@NonNull String appKey) {
        return appKeyHash.equals(md5Hex(appKey));
    }

    @NonNull
    String getProductType() {
        return productType;
    }

    @NonNull
    String getPaymentSequence() {
        return paymentSequence;
    }

    @NonNull
    String getUserId() {
        return userId;
    }

    @NonNull
    String encode() throws JSONException {
        JSONObject json = new JSONObject()
                .put(APP_KEY_KEY, appKeyHash)
                .put(PRODUCT_TYPE_KEY, productType)
                .put(PAYMENT_SEQ_KEY, paymentSequence)
                .put(USER_ID_KEY, userId);
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @NonNull
    private static String md5Hex(@NonNull String source) {
        try {
            return HashAlgorithm.md5().hash(source).toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Android runtime has MD5.
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "GalaxyPayload{productType=" + productType + ", paymentSeq=" + paymentSequence + ", userId=" + userId + "}";
    }
}
