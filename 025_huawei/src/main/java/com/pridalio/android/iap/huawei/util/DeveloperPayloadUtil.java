package com.pridalio.android.iap.huawei.util;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.huawei.payload.DeveloperPayload;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/**
 * Utility for creating and parsing the developer payload.
 */
public class DeveloperPayloadUtil {

    /**
     * Used when error occur during decode payload
     */
    public static class BadBase64Exception extends Exception {
        /**
         * Fixed because Exception is Serializable. Keep it stable unless the serialized form
         * changes.
         */
        private static final long serialVersionUID = 4884128634195555250L;

        /**
         * Constructor.
         *
         * @param cause the cause
         */
        public BadBase64Exception(@NonNull Throwable cause) {
            super("Bad base-64", cause);
        }
    }

    /**
     * Creates a developer payload string.
     *
     * @param paymentSeq payment sequence
     * @param appKey app key
     * @return the encoded developer payload
     * @throws JSONException JSONException
     * @throws NoSuchAlgorithmException if a required algorithm is unavailable
     */
    @NonNull
    public static String createDeveloperPayload(@NonNull String paymentSeq, @NonNull String appKey)
            throws JSONException, NoSuchAlgorithmException {
        // Any JSONException or NoSuchAlgorithmException from encoding reaches the caller
        // unchanged.
        return new DeveloperPayload(appKey, paymentSeq).encode();
    }

    /**
     * Parses a developer payload string.
     *
     * @param developerPayload developer payload string
     * @return the parsed developer payload
     * @throws JSONException json exception in decode
     * @throws BadBase64Exception base64 exception
     */
    @NonNull
    public static DeveloperPayload parseDeveloperPayload(@NonNull String developerPayload)
            throws JSONException, BadBase64Exception {
        try {
            // A JSONException from parsing passes through. An unchecked IllegalArgumentException
            // is wrapped in the checked BadBase64Exception, so callers must handle it.
            return new DeveloperPayload(developerPayload);
        } catch (IllegalArgumentException e) {
            throw new BadBase64Exception(e);
        }
    }

}
