// Stand-in for the Facebook SDK's AccessToken (facebook-core): the current user's token, kept in
// memory; a refresh asks the account stand-in (com.pridalio.stubs.facebook.FacebookAccounts)
// whether the token is still valid.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.stubs.facebook.FacebookAccounts;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new TreeSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        final AccessToken current = currentAccessToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                } else if (FacebookAccounts.me(current.token, "id") == null) {
                    callback.OnTokenRefreshFailed(new FacebookException("Error validating access token: the session is invalid."));
                } else {
                    AccessToken refreshed = new AccessToken(current.token, current.applicationId, current.userId, current.permissions);
                    setCurrentAccessToken(refreshed);
                    callback.OnTokenRefreshed(refreshed);
                }
            }
        });
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:" + permissions + "}";
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
