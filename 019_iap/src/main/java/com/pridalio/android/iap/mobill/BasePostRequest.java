/*
 * Describes a signed HTTP POST with a JSON body for the billing API, built like the GET base but
 * adding a JSON content type and optional caller headers. Caller headers go in first and the fixed
 * ones are written over them, so a caller cannot replace the content type, app key, timestamp or
 * signature. The body comes from getBody, and the timestamp taken at construction is shared by the
 * headers and the signature.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.http.HttpRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for POST requests with a JSON body.
 */
abstract class BasePostRequest implements HttpRequest {

    private static final int CONNECT_TIMEOUT_MS = 10_000;

    private static final int READ_TIMEOUT_MS = 10_000;

    @NonNull
    private final String appKey;

    private final long requestedTime;

    /**
     * Headers of the caller's parameters, sent along with the fixed ones.
     */
    @Nullable
    private final Map<String, String> extraHeaders;

    BasePostRequest(@NonNull String appKey) {
        // Delegates with null extra headers, so only the fixed headers are sent.
        this(appKey, null);
    }

    BasePostRequest(@NonNull String appKey, @Nullable Map<String, String> headers) {
        this.appKey = appKey;
        this.requestedTime = System.currentTimeMillis();
        this.extraHeaders = headers;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT_MS;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT_MS;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (extraHeaders != null) {
            headers.putAll(extraHeaders);
        }
        // Put after the caller's entries: a caller key such as Content-Type is overwritten here,
        // since HashMap keeps the last value put for a key.
        headers.put("Content-Type", "application/json");
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        headers.put("X-NHN-TCIAP-Requested", String.valueOf(requestedTime));

        // A signing failure leaves the signature header out; the other headers are still sent.
        String signature = getSignature();
        if (signature != null) {
            headers.put("X-NHN-TCIAP-Signature", signature);
        }

        return headers;
    }

    @Nullable
    public String getSignature() {

        String signature = null;
        try {
            // Signs this request with the construction timestamp; either checked crypto exception
            // is printed and swallowed, returning null.
            signature = MobillSigner.sign(this, requestedTime);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return signature;
    }

    /**
     * Returns a string for log.
     *
     * @param indentSpaces The number of spaces to indent for each level
     *                     of nesting, creating pretty print output if {@code > 0}.
     * @return A string for log.
     */
    public String toLogString(int indentSpaces) {
        try {
            // Logs URL, headers and body, with the body parsed as a JSON object; a JSONException
            // from any step returns null instead.
            return new JSONObject()
                    .putOpt("url", getUrl())
                    .putOpt("header", new JSONObject(getHeaders()))
                    .putOpt("body", new JSONObject(getBody()))
                    .toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "url: " + getUrl()
                + "\nheaders: " + getHeaders()
                + "\nbody: " + getBody();
    }
}
