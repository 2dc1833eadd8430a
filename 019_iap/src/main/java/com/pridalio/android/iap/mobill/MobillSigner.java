package com.pridalio.android.iap.mobill;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.pridalio.android.http.HttpRequest;

import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs billing server requests (header {@code X-NHN-TCIAP-Signature}): Base64 of the HMAC-SHA256,
 * keyed with the app key, of the method, the path with its query, the requested time and the body,
 * one per line.
 */
final class MobillSigner {

    private static final String ALGORITHM = "HmacSHA256";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private MobillSigner() {
    }

    @NonNull
    static String sign(@NonNull HttpRequest request, long requestedTime)
            throws NoSuchAlgorithmException, InvalidKeyException {
        URL url = request.getUrl();
        String pathAndQuery = url.getPath() + (url.getQuery() != null ? "?" + url.getQuery() : "");
        String body = request.getBody();
        String message = request.getMethod() + "\n"
                + pathAndQuery + "\n"
                + requestedTime + "\n"
                + (body != null ? body : "");

        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(appKeyOf(request).getBytes(UTF_8), ALGORITHM));
        return Base64.encodeToString(mac.doFinal(message.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    @NonNull
    private static String appKeyOf(@NonNull HttpRequest request) throws InvalidKeyException {
        if (request instanceof BasePostRequest) {
            return ((BasePostRequest) request).getAppKey();
        }
        if (request instanceof BaseGetRequest) {
            return ((BaseGetRequest) request).getAppKey();
        }
        throw new InvalidKeyException("No app key for " + request.getClass().getSimpleName() + ".");
    }
}
