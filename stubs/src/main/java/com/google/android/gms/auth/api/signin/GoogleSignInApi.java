// Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth). The sign-in intent names the
// app's sign-in options; the account chooser answers it with the chosen account's fields, or with a
// status code (see com.pridalio.stubs.google.GoogleAccounts); no data means the user backed out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.pridalio.stubs.google.GoogleAccounts;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    PendingResult<Status> signOut(GoogleApiClient client);

    PendingResult<Status> revokeAccess(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    /** The implementation behind {@link Auth#GoogleSignInApi}. */
    final class Impl implements GoogleSignInApi {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
            Intent intent = new Intent(GoogleAccounts.ACTION_SIGN_IN);
            intent.setPackage("com.google.android.gms");
            intent.putExtra(GoogleAccounts.EXTRA_CALLER_PACKAGE, client.getContext().getPackageName());
            if (options != null) {
                intent.putExtra(GoogleAccounts.EXTRA_ID_TOKEN_CLIENT_ID, options.getIdTokenClientId());
                intent.putExtra(GoogleAccounts.EXTRA_SERVER_AUTH_CODE_CLIENT_ID, options.getServerAuthCodeClientId());
                intent.putExtra(GoogleAccounts.EXTRA_REQUEST_EMAIL, options.isEmailRequested());
            }
            return intent;
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            GoogleAccounts.signOut(client.getContext().getPackageName());
            return new PendingResult<>(new Status(0, "Signed out"));
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            GoogleAccounts.revokeAccess(client.getContext().getPackageName());
            return new PendingResult<>(new Status(0, "Access revoked"));
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return new GoogleSignInResult(null, new Status(GoogleAccounts.SIGN_IN_CANCELLED, "Sign in cancelled"));
            }
            int statusCode = data.getIntExtra(GoogleAccounts.EXTRA_STATUS_CODE, GoogleAccounts.SIGN_IN_CANCELLED);
            Bundle account = data.getBundleExtra(GoogleAccounts.EXTRA_ACCOUNT);
            if (statusCode != 0 || account == null) {
                return new GoogleSignInResult(null, new Status(statusCode, data.getStringExtra(GoogleAccounts.EXTRA_STATUS_MESSAGE)));
            }
            return new GoogleSignInResult(new GoogleSignInAccount(account), new Status(0));
        }
    }
}
