/*
 * Rewrites an http URL to https when the platform's network security policy forbids cleartext
 * traffic, and returns every other URL as given.
 */
package com.pridalio.android.pushsdk.util;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.pridalio.android.pushsdk.internal.PushLogger;

public final class UrlUtils {

    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";

    private UrlUtils() {

    }

    public static @NonNull String toSecureUrl(@NonNull String source) {
        Uri uri = Uri.parse(source);
        // The scheme check ignores case, so HTTP also matches, while https and other schemes pass
        // through unchanged.
        if (isHttpScheme(uri)) {
            // From API 24 the policy is asked per host, and on API 23 only the app-wide setting
            // exists. Below API 23 there is no policy, so the source is returned as is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isCleartextPermitted(uri)) {
                    return toHttpsUri(uri);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isCleartextTrafficAllowed()) {
                    return toHttpsUri(uri);
                }
            }
        }
        return source;
    }

    private static String toHttpsUri(Uri uri) {
        // Only the scheme changes: a URI with scheme http, host h, path /a and query b=1 becomes
        // the same URI with scheme https, with host, path, query and fragment kept by buildUpon.
        String secureUri = uri.buildUpon().scheme(HTTPS_SCHEME).build().toString();
        PushLogger.debug(String.format("Change HTTP(%s) to HTTPS(%s)", uri.toString(), secureUri));
        return secureUri;
    }

    private static boolean isHttpScheme(@NonNull Uri uri) {
        return HTTP_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static boolean isCleartextPermitted(@NonNull Uri uri) {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.getHost());
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private static boolean isCleartextTrafficAllowed() {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

}
