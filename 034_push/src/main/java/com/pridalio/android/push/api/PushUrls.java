/*
 * Builds HTTPS URLs for the push service's REST endpoints. Each URL starts from a host chosen by
 * service zone, then the path push/v2.3/appkeys/{appKey}. Token URLs continue with tokens,
 * optionally /{token}?pushType=…; tag URLs continue with uids/{userId}/tag-ids plus an optional
 * tagIds query. The non-private builders throw IllegalArgumentException for an empty required
 * argument before any URL is built.
 */
package com.pridalio.android.push.api;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.TextUtil;

class PushUrls {

    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    /**
     * This version segment is shared by every path, so changing it moves all endpoints at once.
     */
    private static final String API_VERSION = "v2.3";

    private PushUrls() {
    }

    @NonNull
    static String tokensUrl(@NonNull String appKey, @NonNull ServiceZone zone) {
        if (appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey MUST be not empty");
        }
        return tokensPathBuilder(appKey, zone).build().toString();
    }

    @NonNull
    static String tokenUrl(@NonNull String appKey, @NonNull String token, @NonNull String pushType, @NonNull ServiceZone zone) {
        // Example: appKey K, token T and pushType P give
        // …/push/v2.3/appkeys/K/tokens/T?pushType=P; Uri.Builder encodes each path segment and
        // query value.
        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }
        return tokensPathBuilder(appKey, zone)
            .appendPath(token)
            .appendQueryParameter("pushType", pushType)
            .build().toString();
    }

    @NonNull
    static String tokenUrlWithPushType(@NonNull String appKey, @NonNull String token, @NonNull String pushType, @NonNull ServiceZone zone) {
        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }
        return tokensPathBuilder(appKey, zone)
            .appendPath(token)
            .appendQueryParameter("pushType", pushType)
            .build().toString();
    }

    /**
     * tagIds arrives as one already-joined string; a null or empty value leaves the query
     * parameter out entirely.
     */
    @NonNull
    static String tagIdsUrl(@NonNull String appKey, @NonNull String userId, @NonNull ServiceZone zone, @Nullable String tagIds) {
        if (appKey.isEmpty() || userId.isEmpty()) {
            throw new IllegalArgumentException("appKey, userId MUST be not empty");
        }
        Uri.Builder builder = baseUrlBuilder(zone)
            .appendPath("push")
            .appendPath(API_VERSION)
            .appendPath("appkeys")
            .appendPath(appKey)
            .appendPath("uids")
            .appendPath(userId)
            .appendPath("tag-ids");
        if (!TextUtil.isEmpty(tagIds)) {
            builder.appendQueryParameter("tagIds", tagIds);
        }
        return builder.build().toString();
    }

    private static Uri.Builder tokensPathBuilder(@NonNull String appKey, @NonNull ServiceZone zone) {
        return baseUrlBuilder(zone)
            .appendPath("push")
            .appendPath(API_VERSION)
            .appendPath("appkeys")
            .appendPath(appKey)
            .appendPath("tokens");
    }

    /**
     * ALPHA and BETA each get their own host, and every other zone uses the default host.
     */
    private static Uri.Builder baseUrlBuilder(@NonNull ServiceZone zone) {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME_HTTPS);
        if (zone == ServiceZone.ALPHA) {
            builder.authority("alpha-api-push.cloud.pridalio.com");
        } else if (zone == ServiceZone.BETA) {
            builder.authority("beta-api-push.cloud.pridalio.com");
        } else {
            builder.authority("api-push.cloud.pridalio.com");
        }
        return builder;
    }
}
