package com.pridalio.android.iap.google.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.google.PurchaseParams;

import org.json.JSONException;

/**
 * A reserved purchase: its receipt is the reservation's payment sequence. While its purchase flow runs it is the
 * pending purchase; Google Play keeps its user as the obfuscated account ID and its {@link PurchaseParams} as the
 * obfuscated profile ID.
 */
public class ReceiptTransaction extends Transaction {

    @NonNull
    private final PurchaseParams params;
    @NonNull
    private final String profileId;

    ReceiptTransaction(@NonNull PurchaseParams params, @NonNull String productId, @NonNull String userId)
            throws JSONException {
        super(params.getProductType(), productId, userId);
        this.params = params;
        this.profileId = params.toJsonString();
    }

    /** The payment sequence of the reservation. */
    @NonNull
    public String getReceipt() {
        return params.getPaymentSeq();
    }

    @NonNull
    public String getSku() {
        return getProductId();
    }

    @NonNull
    public String getObfuscatedAccountId() {
        return getUserId();
    }

    @NonNull
    public String getObfuscatedProfileId() {
        return profileId;
    }

    /** Whether a purchase's obfuscated profile ID is this reservation's. */
    public boolean matchesProfileId(@Nullable String obfuscatedProfileId) {
        if (obfuscatedProfileId == null) {
            return false;
        }
        try {
            return PurchaseParams.parse(obfuscatedProfileId).getPaymentSeq().equals(getReceipt());
        } catch (JSONException e) {
            return false;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "ReceiptTransaction{productId='" + getProductId() + "', params=" + params + "}";
    }
}
