/*
 * Adapts Facebook SDK login to the gamebase AuthProvider interface. initialize must run first: it
 * reads the provider name, client id and permissions, starts the SDK and registers a callback
 * manager whose results go to onLoginSuccess, onLoginCancel or onLoginError. login stores the
 * caller's callback, then either refreshes an existing access token or opens the SDK login screen.
 * The host must forward activity results through onActivityResult. A successful token starts a
 * Graph "me" request; only its answer sets the credential and profile and fires the stored
 * callback once before clearing it.
 */
package com.pridalio.android.gamebase.auth.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one pending login callback in a field, so a second login before the first finishes
 * replaces the earlier callback, which then gets no result.
 */
public class AuthFacebook implements AuthProvider {
    private static final String TAG = AuthFacebook.class.getSimpleName();
    /**
     * Serves as the error domain in onLoginError, as the fully qualified class name.
     */
    private static final String DOMAIN = AuthFacebook.class.getCanonicalName();

    private static final String EXTRA_PERMISSION_KEY = "facebook_permission";

    /**
     * Created in initialize; onActivityResult dereferences it, so calling that first throws
     * NullPointerException.
     */
    private CallbackManager mCallbackManager;
    /**
     * Set by each login and nulled after the first outcome, so each login reports at most once.
     */
    private LoginCallback mLoginCallback;
    private AuthProviderCredential mCredential;
    /**
     * Set only when the profile request succeeds with a JSON body; otherwise any earlier value
     * stays until logout.
     */
    private AuthFacebookProfile mProfile;
    private String mProviderName;
    private List<String> mPermission;

    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration configuration) {
        Validate.notNull(applicationContext, "applicationContext");
        Validate.notNull(configuration, "configuration");

        String sdkVersion = FacebookSdk.getSdkVersion();

        Logger.d(TAG, "Facebook Adapter Version: " + AuthAdapterVersion.BUILD);
        Logger.d(TAG, "Facebook SDK Version: " + sdkVersion);

        mProviderName = configuration.getProviderName();
        String clientId = configuration.getClientId();
        // Any List under the extra key becomes the permission list; a missing or non-List value
        // falls back to three default read permissions.
        Object object = configuration.getExtra(EXTRA_PERMISSION_KEY);
        if (object instanceof List) {
            mPermission = (List<String>)object;
        } else {
            mPermission = Arrays.asList("public_profile", "email", "user_friends");
        }

        Logger.i(TAG, "providerName: " + mProviderName);
        Logger.i(TAG, "clientId: " + clientId);
        Logger.i(TAG, "permission: " + mPermission);

        // Checked after logging, so the log shows even a null id; it must pass before the SDK gets
        // the application id.
        Validate.notNullOrEmpty(clientId, "clientId");

        // The application id is set before sdkInitialize so the SDK starts with it.
        FacebookSdk.setApplicationId(clientId);
        FacebookSdk.sdkInitialize(applicationContext);

        // Facebook 콜백매니저 등록
        mCallbackManager = CallbackManager.Factory.create();
        registerCallback(mCallbackManager);
    }

    private void registerCallback(CallbackManager manager) {
        // Registered on the LoginManager singleton, so every login this class starts through it
        // reports back here.
        LoginManager.getInstance().registerCallback(manager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                onLoginSuccess(accessToken);
            }

            @Override
            public void onCancel() {
                onLoginCancel();
            }

            @Override
            public void onError(final FacebookException error) {
                onLoginError(error);
            }
        });
    }

    @Override
    public void login(final Activity activity, Map<String, Object> additionalInfo, @Nullable final LoginCallback callback) {
        Logger.d(TAG, "Facebook login.");
        Validate.notNull(activity, "activity");

        // A null callback is allowed; results are then only stored in the fields.
        mLoginCallback = callback;
        login(activity, mPermission);
    }

    private void login(final Activity activity, final List<String> permission) {
        // With a current token, a silent refresh is tried first; both refresh and fresh login end
        // in onLoginSuccess and the profile request.
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    Logger.d(TAG, "OnTokenRefreshed(" + accessToken + ")");
                    onLoginSuccess(accessToken);
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException error) {
                    // Refresh failed: fall back to a fresh login
                    Logger.d(TAG, "OnTokenRefreshFailed: " + error.getMessage());
                    LoginManager.getInstance().logInWithReadPermissions(activity, permission);
                }
            });

        } else {
            // The login result arrives later through onActivityResult and the registered callback
            // manager.
            LoginManager.getInstance().logInWithReadPermissions(activity, permission);
        }
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();

        // Clearing these makes getProfile return null until the next successful login.
        mCredential = null;
        mProfile = null;
    }

    @Override
    public void withdraw() {
        // Withdrawal here is the same local logout; no further request is made.
        logout();
    }

    @Override
    public String getProviderName() {
        return mProviderName;
    }

    @Override
    public String getAccessToken() {
        // Read from the SDK's current token, not mCredential, so this can be non-null before the
        // profile request completes.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return null;
        } else
            return accessToken.getToken();
    }

    @Override
    public String getUserId() {
        // Like getAccessToken, this reads the SDK's current token and returns null when there is
        // none.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return null;
        } else
            return accessToken.getUserId();
    }

    @Override
    public AuthProviderProfile getProfile() {
        return mProfile;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The host activity must call this for the SDK login screen's result to reach the
        // registered callbacks.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void onLoginSuccess(final AccessToken accessToken) {
        Validate.notNull(accessToken, "accessToken");

        Logger.d(TAG, "Facebook login success.");

        // Captured as final so the asynchronous profile callback can build the credential from it.
        final String token = accessToken.getToken();
        String userId = accessToken.getUserId();
        Logger.i(TAG, "Facebook userId: " + userId);

        requestProfile(accessToken, new RequestProfileCallback() {
            @Override
            public void onResponse(GraphResponse response, FacebookException error) {
                if (error == null) {
                    Logger.d(TAG, "Request profile successful");
                    JSONObject jsonObject = response.getJSONObject();

                    // Built only once the profile request succeeds, with null as its third
                    // argument.
                    mCredential = new AuthProviderCredential(mProviderName, token, null);

                    try {
                        // A response without JSON leaves mProfile unchanged, possibly null.
                        if (jsonObject != null) {
                            mProfile = new AuthFacebookProfile(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (mLoginCallback != null) {
                        mLoginCallback.onSuccess(mCredential, mProfile);
                        mLoginCallback = null;
                    }
                } else {
                    Logger.d(TAG, "Request profile error: " + error);
                    // A failed profile request is reported as a login error even though a token
                    // exists; mCredential is not updated.
                    onLoginError(error);
                }
            }
        });
    }

    private void onLoginCancel() {
        Logger.d(TAG, "Facebook login canceled.");

        if (mLoginCallback != null) {
            mLoginCallback.onCancel();
            mLoginCallback = null;
        }
    }

    private void onLoginError(FacebookException error) {
        Logger.e(TAG, "Facebook login error.", error);

        if (mLoginCallback != null) {
            // Every failure maps to code AUTH_EXTERNAL_LIBRARY_ERROR, with this class's canonical
            // name as the domain.
            mLoginCallback.onError(GamebaseError.newError(DOMAIN, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, error));
            mLoginCallback = null;
        }
    }

    private void requestProfile(final AccessToken accessToken, @Nullable final RequestProfileCallback callback) {
        Logger.d(TAG, "Request profile.");

        // The Graph request is tied to the given token, not necessarily the SDK's current one.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                Logger.v(TAG, "Request profile completed(" + response + ")");

                FacebookRequestError requestError = response.getError();
                // The callback gets a null exception when the response carries no error, which
                // onLoginSuccess treats as success.
                FacebookException error = (requestError != null) ? requestError.getException() : null;

                if(callback != null) {
                    callback.onResponse(response, error);
                }
            }
        });

        Bundle parameters = new Bundle();
        // These fields are what AuthFacebookProfile receives as its JSON object.
        parameters.putString("fields", "id, name, email, gender, birthday");
        request.setParameters(parameters);

        // Runs asynchronously; the callback above fires after the Graph API responds.
        request.executeAsync();
    }

    /**
     * Pairs the raw Graph response with the exception taken from it, or null when there was no
     * error.
     */
    private interface RequestProfileCallback {
        void onResponse(final GraphResponse response, FacebookException error);
    }
}
