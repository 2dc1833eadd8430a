/*
 * Rewrites an http URL to https when the platform network security policy forbids cleartext
 * traffic, and otherwise returns the input unchanged. ensureHttps parses the string and checks the
 * scheme without regard to case. On API 24 and up it asks the policy about the URL's host, on API
 * 23 it asks the app-wide policy, and below 23 it never rewrites. Only the scheme is swapped, and
 * each rewrite is logged.
 */
package com.pridalio.android.push.analytics.queue;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.pridalio.android.push.PushLog;

/**
 * AndroidManifest.xml 파일의 network_security_config 설정을 고려한 URL 스킴 업그레이더 클래스 입니다.
 */
public class UrlSchemeUpgrader {

    private static final String TAG = UrlSchemeUpgrader.class.getSimpleName();

    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";

    private UrlSchemeUpgrader() { }

    @NonNull
    public static String ensureHttps(@NonNull String url) {
        Uri uri = Uri.parse(url);
        if (isHttp(uri)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Asking per host lets a domain-specific cleartext exception keep that host on
                // http.
                if (!isHostCleartextPermitted(uri)) {
                    return convertToHttps(uri);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isGlobalCleartextPermitted()) {
                    return convertToHttps(uri);
                }
            }
        }
        // Any case that is not rewritten returns the caller's original string, not a re-serialized
        // Uri.
        return url;
    }

    private static String convertToHttps(Uri uri) {
        final String convertedUrl = uri.buildUpon()
                .scheme(HTTPS_SCHEME).build().toString();
        PushLog.d(TAG, String.format("Change HTTP(%s) to HTTPS(%s)", uri.toString(), convertedUrl));
        return convertedUrl;
    }

    private static boolean isHttp(@NonNull Uri uri) {
        // A relative URL has a null scheme, which equalsIgnoreCase treats as no match.
        return HTTP_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static boolean isHostCleartextPermitted(@NonNull Uri uri) {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.getHost());
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean isGlobalCleartextPermitted() {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }
}
