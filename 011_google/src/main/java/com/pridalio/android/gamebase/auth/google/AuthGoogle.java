/*
 * Connects Google Sign-In, through a GoogleApiClient, to the AuthProvider interface, so initialize
 * must run before any other call. Each login, logout or withdraw records a pending OperatingState.
 * When the client is not yet connected, the call only connects, and onConnected later replays that
 * state into signIn, signOut or revokeAccess. Login starts the sign-in activity, and the host must
 * forward onActivityResult, which builds a credential from the server auth code plus an
 * AuthGoogleProfile and fires the login callback once. A connection failure either starts a
 * resolution, whose result comes back under REQUEST_RESOLVE_ERROR and reconnects, or ends the
 * pending operation with an error.
 */
package com.pridalio.android.gamebase.auth.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

public class AuthGoogle implements AuthProvider, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = AuthGoogle.class.getSimpleName();
    private static final String DOMAIN = AuthGoogle.class.getCanonicalName();

    /**
     * The operation waiting for a connection; onConnected replays it, and NONE makes that replay
     * do nothing.
     */
    private enum OperatingState {
        NONE, LOGIN, LOGOUT, WITHDRAW
    }

    /**
     * onActivityResult acts on RC_SIGN_IN and REQUEST_RESOLVE_ERROR; other request codes are
     * ignored.
     */
    private static final int RC_SIGN_IN = 1000;
    /**
     * Passed both to startResolutionForResult and to the error dialog, so the outcome of either
     * one reaches onActivityResult under this code.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only by login and cleared after every login outcome, so resolution and error dialogs can
     * start only while a login is pending.
     */
    private Activity mActivity;
    private OperatingState mOperatingState;
    /**
     * Notified at most once per login; onLoginSuccess, onLoginCancel and onLoginError null it
     * after use.
     */
    private AuthProvider.LoginCallback mLoginCallback;

    private String mProviderName;
    /**
     * Built from the server auth code, so getAccessToken returns that code.
     */
    private AuthProviderCredential mCredential;
    private AuthGoogleProfile mProfile;

    /* Override(AuthProvider) */
    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration authProviderInfo) {
        Logger.d(TAG, "initialize()");

        Validate.notNull(applicationContext, "applicationContext");
        Validate.notNull(authProviderInfo, "authProviderInfo");

        // Read from the Play services resource only so it can be logged.
        int googlePlayServiceVersion = applicationContext.getResources().getInteger(R.integer.google_play_services_version);

        Logger.d(TAG, "Google Adapter Version: " + AuthAdapterVersion.BUILD);
        Logger.d(TAG, "Google Play Service Version: " + googlePlayServiceVersion);

        mProviderName = authProviderInfo.getProviderName();

        String clientId = authProviderInfo.getClientId();
        Validate.notNullOrEmpty(clientId, "clientId");
        Logger.i(TAG, "clientId: " + clientId);

        // The same client id is used for both the ID token and the server auth code; only the
        // server auth code is kept later, as the credential.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestServerAuthCode(clientId)
                .requestEmail()
                .build();

        // This object is registered as both listeners, so connection outcomes come back to
        // onConnected and onConnectionFailed here.
        mGoogleApiClient = new GoogleApiClient.Builder(applicationContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Starting at NONE means a connection made before any request replays nothing.
        mOperatingState = OperatingState.NONE;
    }

    @Override
    public void login(Activity activity, Map<String, Object> additionalInfo, @Nullable AuthProvider.LoginCallback loginCallback) {
        Logger.d(TAG, "login()");
        // The activity and callback are stored before dispatch because sign-in may run later from
        // onConnected. A second login before the first finishes replaces the earlier callback, so
        // the earlier callback never fires.
        mActivity = activity;
        mLoginCallback = loginCallback;
        invokeSignInApiByState(OperatingState.LOGIN);
    }

    @Override
    public void logout() {
        Logger.d(TAG, "logout()");
        // Logout leaves mLoginCallback and mActivity unchanged; only the state and the stored
        // credential and profile change.
        invokeSignInApiByState(OperatingState.LOGOUT);

        //For Async LogOut, Reset Credential/Profile Here
        mCredential = null;
        mProfile = null;
    }

    @Override
    public void withdraw() {
        Logger.d(TAG, "withdraw()");
        invokeSignInApiByState(OperatingState.WITHDRAW);

        //For Async Withdraw, Reset Credential/Profile Here
        mCredential = null;
        mProfile = null;
    }

    @Override
    public String getProviderName() {
        return mProviderName;
    }

    @Override
    public String getAccessToken() {
        if (mCredential == null) {
            return null;
        }
        // Returns null before the first successful login and after logout or withdraw, since both
        // of those null mCredential.
        return mCredential.getAuthorizationCode();
    }

    @Override
    public String getUserId() {
        if (mProfile == null) {
            return null;
        }
        return mProfile.getUserId();
    }

    @Override
    public AuthProviderProfile getProfile() {
        return mProfile;
    }
    /* End Override(AuthProvider) */

    private void invokeSignInApiByState(OperatingState operatingState) {
        Logger.d(TAG, "invokeSignInApiByState(" + operatingState + ")");

        // The state is stored before the connection check so the replay can find it. For example,
        // a login while disconnected sets LOGIN and calls connect(); onConnected then calls this
        // again with LOGIN, now connected, and reaches signIn.
        mOperatingState = operatingState;

        if (isConnected() == false) {
            connect();
        } else {
            switch (operatingState) {
                case LOGIN:
                    signIn();
                    break;
                case LOGOUT:
                    signOut();
                    break;
                case WITHDRAW:
                    revokeAccess();
                    break;
                // NONE lands here, which covers a reconnect with nothing pending.
                default:
                    break;
            }
        }
    }

    private void connect() {
        Logger.d(TAG, "connect()");
        mGoogleApiClient.connect();
    }

    private boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    private void signIn() {
        Logger.d(TAG, "signIn()");
        if (isConnected()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // The result comes back only if the host forwards its onActivityResult for RC_SIGN_IN.
            // This relies on mActivity having been set by login.
            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void signOut() {
        Logger.d(TAG, "signOut()");
        if (isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Logger.d(TAG, "signOut result(" + status.getStatusCode() + "): " + status.getStatusMessage());
                            // The state is reset only when the asynchronous result arrives, so
                            // until then a reconnect would replay LOGOUT.
                            mOperatingState = OperatingState.NONE;
                        }
                    });
        }
    }

    private void revokeAccess() {
        Logger.d(TAG, "revokeAccess()");
        if (isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Logger.d(TAG, "revokeAccess result(" + status.getStatusCode() + "): " + status.getStatusMessage());
                            mOperatingState = OperatingState.NONE;
                        }
                    });
        }
    }

    /**
     * Turns the sign-in activity result into exactly one login callback. On success, the
     * credential and profile are replaced. Status 12501 maps to cancel; every other failure is
     * wrapped in an AUTH_EXTERNAL_LIBRARY_ERROR error whose cause carries the Google status code
     * and message.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Logger.d(TAG, "handleSignInResult: " + result.isSuccess());

        if (result.isSuccess()) {
            Logger.v(TAG, "Signed in successfully.");

            GoogleSignInAccount acct = result.getSignInAccount();
            // Validate is given the account before any field is read.
            Validate.notNull(acct, "acct");
            String personName = acct.getDisplayName();
            String personGivenName = acct.getGivenName();
            String personFamilyName = acct.getFamilyName();
            String personEmail = acct.getEmail();
            String personId = acct.getId();
            Uri personPhoto = acct.getPhotoUrl();         
            String idToken = acct.getIdToken();
            String serverAuthCode = acct.getServerAuthCode();

            Logger.i(TAG, "personName: " + personName);
            Logger.i(TAG, "personGivenName: " + personGivenName);
            Logger.i(TAG, "personFamilyName: " + personFamilyName);
            Logger.i(TAG, "personEmail: " + personEmail);
            Logger.i(TAG, "personId: " + personId);
            Logger.i(TAG, "personPhoto: " + personPhoto);
            // Tokens are secrets; only their presence is logged.
            Logger.i(TAG, "idToken: " + (idToken != null ? "present" : "null"));
            Logger.i(TAG, "serverAuthCode: " + (serverAuthCode != null ? "present" : "null"));

            // The credential takes the server auth code; the ID token is only logged.
            mCredential = new AuthProviderCredential(mProviderName, serverAuthCode);

            mProfile = new AuthGoogleProfile();
            mProfile.setDisplayName(personName);
            mProfile.setGivenName(personGivenName);
            mProfile.setFamilyName(personFamilyName);
            mProfile.setEmail(personEmail);
            mProfile.setUserId(personId);
            // Without a photo the profile gets no photo URL entry, and getPhotoUrl returns
            // whatever the base profile yields for a missing key.
            if (personPhoto != null) {
                mProfile.setPhotoUrl(personPhoto.toString());
            }
            
            // Both fields are assigned first, so getters called inside the success callback
            // already return the new login.
            onLoginSuccess(mCredential, mProfile);
        } else {
            Logger.v(TAG, "Signed out.");

            int resultStatusCode = result.getStatus().getStatusCode();
            String resultStatusMessage = result.getStatus().getStatusMessage();

            Logger.v(TAG, "resultStatusCode: " + resultStatusCode);
            Logger.v(TAG, "resultStatusMessage: " + resultStatusMessage);

            switch (resultStatusCode) {
                case 12501: // sign-in cancelled by the user
                    onLoginCancel();
                    break;
                default:
                    GamebaseException exception = new GamebaseException(DOMAIN,
                            result.getStatus().getStatusCode(),
                            result.getStatus().getStatusMessage());
                    GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, exception);
                    onLoginError(error);
                    break;
            }
        }

        // Reached after success, cancel and error alike, so a later reconnect replays nothing.
        mOperatingState = OperatingState.NONE;
    }

    /* Override(AuthProvider) */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult() - RequestCode: " + requestCode + ", ResultCode: " + resultCode);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == REQUEST_RESOLVE_ERROR) {
            // RESULT_OK means the resolution worked. Connecting again reaches onConnected, which
            // replays the state that onConnectionFailed left in place.
            if (resultCode == Activity.RESULT_OK) {
                connect();
            } else {
                // Any other result code, such as the user backing out of the resolution or the
                // dialog, is reported as a cancel to a pending login callback.
                onLoginCancel();
                mOperatingState = OperatingState.NONE;
            }
        }
    }
    /* End Override(AuthProvider) */

    /* Override(GoogleApiClient.ConnectionCallbacks) */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Logger.d(TAG, "onConnected()");
        // Replays whatever operation was requested while disconnected; with NONE this does
        // nothing.
        invokeSignInApiByState(mOperatingState);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.d(TAG, "onConnectionSuspended()");
    }
    /* End Override(GoogleApiClient.ConnectionCallbacks) */

    /* Override(GoogleApiClient.OnConnectionFailedListener) */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.d(TAG, "onConnectionFailed()");

        // No login callback fires on the resolution path until its result arrives. The state is
        // kept, so a connection that succeeds after resolution replays the pending operation.
        if (connectionResult.hasResolution() && mActivity != null) {
            try {
                Logger.v(TAG, "Start resolution for result.");
                connectionResult.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                Logger.v(TAG, "There was an error with the resolution intent. Try again.");
                // A failed resolution intent retries the connection directly and keeps the state,
                // so a later success still replays the operation.
                mGoogleApiClient.connect();
            }
        } else {
            // Only a failed login shows the Play services error dialog; a failed logout or
            // withdraw only ends with the state reset.
            if (mOperatingState == OperatingState.LOGIN) {
                Logger.v(TAG, "Show dialog using GoogleApiAvailability.getErrorDialog().");
                showErrorDialog(connectionResult.getErrorCode());
            }

            // The error goes only to a login callback still waiting. A failed logout or withdraw
            // with no login pending notifies no one.
            if (mLoginCallback != null) {
                GamebaseException exception = new GamebaseException(DOMAIN,
                        connectionResult.getErrorCode(),
                        connectionResult.getErrorMessage());
                GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, exception);
                onLoginError(error);
            }

            // Clearing the state here keeps a later successful connection from replaying the
            // failed operation.
            mOperatingState = OperatingState.NONE;
        }
    }

    private void showErrorDialog(int errorCode) {
        // Without an activity from a pending login, no dialog is shown.
        if (mActivity != null) {
            GoogleApiAvailability.getInstance().getErrorDialog(mActivity, errorCode, REQUEST_RESOLVE_ERROR).show();
        }
    }

    /**
     * Each outcome helper fires the callback once and then nulls it, so a later result cannot
     * notify the same login twice. Dropping mActivity also stops later connection failures from
     * starting a resolution or a dialog.
     */
    private void onLoginSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
        if (mLoginCallback != null) {
            mLoginCallback.onSuccess(credential, profile);
            mLoginCallback = null;
        }
        mActivity = null;
    }

    /**
     * Reached from a sign-in result with the user-cancel status and from a resolution that did not
     * return RESULT_OK.
     */
    private void onLoginCancel() {
        if (mLoginCallback != null) {
            mLoginCallback.onCancel();
            mLoginCallback = null;
        }
        mActivity = null;
    }

    /**
     * Receives an AUTH_EXTERNAL_LIBRARY_ERROR whose cause holds the Google status or connection
     * error code and its message.
     */
    private void onLoginError(GamebaseException e) {
        if (mLoginCallback != null) {
            mLoginCallback.onError(e);
            mLoginCallback = null;
        }
        mActivity = null;
    }
}
