// Stand-in for Facebook's accounts and Graph API behind the Facebook SDK stand-ins (com.facebook.*):
// the accounts a test signs in with, each with the access token it was issued for an app, and its
// "me" profile, of which a Graph request gets the fields it asks for.
package com.pridalio.stubs.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FacebookAccounts {
    /** Extras of the login screen's result (LoginManager). */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    private static final class Account {
        final String applicationId;
        final JSONObject profile;

        Account(String applicationId, JSONObject profile) {
            this.applicationId = applicationId;
            this.profile = profile;
        }
    }

    private static final Map<String, Account> BY_TOKEN = new ConcurrentHashMap<>();

    private FacebookAccounts() {
    }

    /** Signs the account (its profile holds at least "id") in to the app: returns a new access token. */
    public static String signIn(String applicationId, JSONObject profile) {
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        BY_TOKEN.put(token, new Account(applicationId, profile));
        return token;
    }

    /** Makes the token invalid, as when the user removed the app or the session expired. */
    public static void revoke(String token) {
        BY_TOKEN.remove(token);
    }

    public static String userIdOf(String token) {
        Account account = token == null ? null : BY_TOKEN.get(token);
        return account == null ? null : account.profile.optString("id", null);
    }

    public static String applicationIdOf(String token) {
        Account account = token == null ? null : BY_TOKEN.get(token);
        return account == null ? null : account.applicationId;
    }

    /** The "me" object with the fields asked for (comma-separated), or null for an invalid token. */
    public static JSONObject me(String token, String fields) {
        Account account = token == null ? null : BY_TOKEN.get(token);
        if (account == null) {
            return null;
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (account.profile.has(name)) {
                    me.put(name, account.profile.get(name));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
