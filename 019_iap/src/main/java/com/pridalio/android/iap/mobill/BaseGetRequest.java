/*
 * Describes a signed HTTP GET for the billing API: the method, both 10-second timeouts and the
 * empty body are fixed here, and the URL comes from getUrl. Headers carry the app key, a timestamp
 * taken once at construction, and a signature that getHeaders recomputes on each call, so toString
 * and toLogString also sign.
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
 * Base class for GET requests.
 */
abstract class BaseGetRequest implements HttpRequest {

    private static final int CONNECT_TIMEOUT_MS = 10_000;

    private static final int READ_TIMEOUT_MS = 10_000;

    @NonNull
    private final String appKey;

    /**
     * Milliseconds since the epoch at construction; sent as the timestamp header and passed to the
     * signer, so an object built now and sent later still carries its creation time.
     */
    private final long requestedTime;

    BaseGetRequest(@NonNull String appKey) {
        this.appKey = appKey;
        this.requestedTime = System.currentTimeMillis();
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "GET";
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
        // A fresh map on every call, so a caller may change the returned headers without affecting
        // later calls.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        headers.put("X-NHN-TCIAP-Requested", String.valueOf(requestedTime));

        // When signing failed, the signature header is left out rather than sent empty; the app
        // key and timestamp are still sent.
        String signature = getSignature();
        if (signature != null) {
            headers.put("X-NHN-TCIAP-Signature", signature);
        }

        return headers;
    }

    @Nullable
    @Override
    public String getBody() {
        // GET 계열의 요청은 body가 없다.
        return null;
    }

    @Nullable
    public String getSignature() {

        String signature = null;
        try {
            // Signs this request with the construction timestamp; either checked crypto exception
            // is printed and swallowed, leaving null.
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
        // Logs only URL and headers since there is no body; a JSONException returns null instead
        // of a string.
        try {
            return new JSONObject()
                    .putOpt("url", getUrl())
                    .putOpt("headers", new JSONObject(getHeaders()))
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
                + "\nheaders: " + getHeaders();
    }
}
