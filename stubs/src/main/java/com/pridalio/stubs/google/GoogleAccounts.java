// Stand-in for Google's account chooser and sign-in server behind the Google Sign-In stand-ins
// (com.google.android.gms.auth.api.*): the accounts on the device, the answer of the chooser to a
// sign-in intent (an ID token and a one-time server auth code when the options ask for them), and
// which apps each account is signed in to.
package com.pridalio.stubs.google;

import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAccounts {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_CALLER_PACKAGE = "caller_package";
    public static final String EXTRA_ID_TOKEN_CLIENT_ID = "id_token_client_id";
    public static final String EXTRA_SERVER_AUTH_CODE_CLIENT_ID = "server_auth_code_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS_CODE = "googleSignInStatus";
    public static final String EXTRA_STATUS_MESSAGE = "googleSignInStatusMessage";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED / SIGN_IN_FAILED. */
    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_FAILED = 12500;

    private static final Map<String, Bundle> ACCOUNTS = new ConcurrentHashMap<>();
    /** server auth code -> "clientId account-id", each redeemable once. */
    private static final Map<String, String> AUTH_CODES = new ConcurrentHashMap<>();
    /** package -> account ids signed in to it. */
    private static final Map<String, Set<String>> SIGNED_IN = new ConcurrentHashMap<>();

    private GoogleAccounts() {
    }

    /** Puts an account on the device; photoUrl may be null. */
    public static void addAccount(String id, String email, String displayName, String givenName,
                                  String familyName, String photoUrl) {
        Bundle account = new Bundle();
        account.putString("id", id);
        account.putString("email", email);
        account.putString("displayName", displayName);
        account.putString("givenName", givenName);
        account.putString("familyName", familyName);
        account.putString("photoUrl", photoUrl);
        ACCOUNTS.put(email, account);
    }

    /** The chooser's answer when the user picks the account with this email. */
    public static Intent choose(Intent signInIntent, String email) {
        Bundle stored = ACCOUNTS.get(email);
        if (stored == null) {
            return failure(SIGN_IN_FAILED, "No such account: " + email);
        }
        Bundle account = new Bundle(stored);
        if (!signInIntent.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
            account.remove("email");
        }
        String idTokenClientId = signInIntent.getStringExtra(EXTRA_ID_TOKEN_CLIENT_ID);
        if (idTokenClientId != null) {
            account.putString("idToken", "idt." + idTokenClientId.hashCode() + "." + stored.getString("id"));
        }
        String codeClientId = signInIntent.getStringExtra(EXTRA_SERVER_AUTH_CODE_CLIENT_ID);
        if (codeClientId != null) {
            String code = "4/" + UUID.randomUUID().toString().replace("-", "");
            AUTH_CODES.put(code, codeClientId + " " + stored.getString("id"));
            account.putString("serverAuthCode", code);
        }
        String caller = signInIntent.getStringExtra(EXTRA_CALLER_PACKAGE);
        if (caller != null) {
            Set<String> ids = SIGNED_IN.get(caller);
            if (ids == null) {
                ids = ConcurrentHashMap.newKeySet();
                SIGNED_IN.put(caller, ids);
            }
            ids.add(stored.getString("id"));
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_STATUS_CODE, 0);
        result.putExtra(EXTRA_ACCOUNT, account);
        return result;
    }

    /** The chooser's answer when sign-in fails with the status code. */
    public static Intent failure(int statusCode, String message) {
        Intent result = new Intent();
        result.putExtra(EXTRA_STATUS_CODE, statusCode);
        result.putExtra(EXTRA_STATUS_MESSAGE, message);
        return result;
    }

    /** The account id a server auth code was issued for, for that client id; null once redeemed or if unknown. */
    public static String redeem(String code, String clientId) {
        String entry = AUTH_CODES.remove(code);
        if (entry == null || !entry.startsWith(clientId + " ")) {
            return null;
        }
        return entry.substring(clientId.length() + 1);
    }

    public static boolean isSignedIn(String packageName, String accountId) {
        Set<String> ids = SIGNED_IN.get(packageName);
        return ids != null && ids.contains(accountId);
    }

    public static void signOut(String packageName) {
        SIGNED_IN.remove(packageName);
    }

    public static void revokeAccess(String packageName) {
        Set<String> ids = SIGNED_IN.remove(packageName);
        if (ids != null) {
            AUTH_CODES.values().removeIf(entry -> ids.contains(entry.substring(entry.indexOf(' ') + 1)));
        }
    }
}
