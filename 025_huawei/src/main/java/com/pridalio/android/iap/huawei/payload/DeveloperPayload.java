package com.pridalio.android.iap.huawei.payload;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.pridalio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that passes transaction information with the developer payload as a parameter when a Huawei product is purchased.
 */
public class DeveloperPayload {
    /**
     * These short keys are the JSON field names on the wire; the encoding and decoding paths share
     * them, so renaming one breaks payloads encoded earlier.
     */
    private static final String APP_KEY_KEY = "ak";
    private static final String PAYMENT_SEQ_KEY = "ps";

    @NonNull
    private final String appKey;
    @NonNull
    private final String paymentSeq;

    /**
     * This constructor is used for the encoding process.
     *
     * @param appKey the app key
     * @param paymentSeq the payment sequence number of the transaction
     * @throws NoSuchAlgorithmException if the MD5 algorithm is not supported
     */
    public DeveloperPayload(@NonNull String appKey, @NonNull String paymentSeq) throws NoSuchAlgorithmException {
        // Only the MD5 hex of the app key is stored and encoded, so the raw key never enters the
        // payload; matchesAppKey compares against this hash.
        this.appKey = md5Hex(appKey);
        this.paymentSeq = paymentSeq;
    }

    /**
     * This constructor is used for the decoding process.
     *
     * @param payload the Huawei developer payload
     * @throws JSONException if there are invalid values or a value is missing in the JSON data
     */
    public DeveloperPayload(@NonNull JSONObject payload) throws JSONException {
        // The stored value is taken as already hashed; hashing it again here would make
        // matchesAppKey always fail. getString throws JSONException when either key is missing.
        appKey = payload.getString(APP_KEY_KEY);
        paymentSeq = payload.getString(PAYMENT_SEQ_KEY);
    }

    /**
     * This constructor is used for the decoding process.
     *
     * @param encoded the base64-encoded developer payload
     * @throws JSONException if there are invalid values or a value is missing in the JSON data
     */
    public DeveloperPayload(@NonNull String encoded) throws JSONException {
        // NO_WRAP must match encode(). The bytes become a String with the platform default
        // charset, which matches getBytes() in encode() on the same device.
        this(new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP))));
    }

    /**
     * Returns {@code true} if the hash of the given {@code appKey} matches
     * the app key hash stored in the {@link DeveloperPayload} instance, otherwise {@code false}.
     *
     * @param appKey the app key
     * @return {@code true} if the app keys match, otherwise {@code false}
     * @throws NoSuchAlgorithmException if the MD5 algorithm is not supported
     */
    public boolean matchesAppKey(@NonNull String appKey) throws NoSuchAlgorithmException {
        // Hashes the candidate the same way as the encoding constructor; the comparison is exact
        // string equality on the hex output.
        return this.appKey.equals(md5Hex(appKey));
    }

    /**
     * Returns the payment sequence of the transaction.
     *
     * @return the payment sequence number
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * Returns the developer payload to which the payment sequence and app key are added, encoded in Base64.
     *
     * @return the developer payload
     * @throws JSONException if the JSON data cannot be created
     */
    @NonNull
    public String encode() throws JSONException {
        // The result is a single Base64 line with no line breaks, which the String constructor
        // decodes with the same flag.
        return Base64.encodeToString(toJson().toString().getBytes(), Base64.NO_WRAP);
    }

    @NonNull
    private JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put(APP_KEY_KEY, appKey)
                .put(PAYMENT_SEQ_KEY, paymentSeq);
    }

    /**
     * Returns a string including information of the class.
     * @return string information
     */
    @NonNull
    @Override
    public String toString() {
        // Prints the app key hash, never the raw app key.
        return "DeveloperPayload{" +
                "mAppKey='" + appKey + '\'' +
                ", mPaymentSeq='" + paymentSeq + '\'' +
                '}';
    }

    @NonNull
    private static String md5Hex(@NonNull String source) throws NoSuchAlgorithmException {
        return HashAlgorithm.md5().hash(source).toString();
    }
}
