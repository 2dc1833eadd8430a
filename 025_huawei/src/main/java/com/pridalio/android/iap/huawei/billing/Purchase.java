package com.pridalio.android.iap.huawei.billing;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.entity.InAppPurchaseData;

import org.json.JSONException;

/**
 * Representation of an app's product purchase.
 */
public class Purchase extends InAppPurchaseData {

    @NonNull
    private final String purchaseData;
    @NonNull
    private final String signatureData;

    /**
     * Default constructor of {@link Purchase}.
     *
     * @param purchaseData
     *        A signed list of information for the latest products purchased by a user.
     *
     * @param signatureData
     *        A signature list corresponding to the results of the latest transactions.
     *        Each item in the list is a signature of the corresponding item in {@code purchaseData}
     *        and can be verified using your app's public key.
     *
     * @throws JSONException
     *         If the provided data isn't a valid JSON.
     */
    /* package */
    Purchase(@NonNull String purchaseData, @NonNull String signatureData) throws JSONException {
        // The superclass parses purchaseData as JSON, so malformed data fails here before any
        // field is set.
        super(purchaseData);
        // The raw strings are kept verbatim because the signature is checked against the exact
        // original text, not a re-serialization.
        this.purchaseData = purchaseData;
        this.signatureData = signatureData;
    }

    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    @NonNull
    public String getSignatureData() {
        return signatureData;
    }

    @NonNull
    @Override
    public String toString() {
        // The output includes the full purchase data and signature.
        return "Purchase{" +
                "mPurchaseData='" + purchaseData + '\'' +
                ", mSignatureData='" + signatureData + '\'' +
                '}';
    }
}
