// Stand-in for the Facebook SDK's LoginManager (facebook-login). A login starts the Facebook login
// screen for a result (request code 64206); that screen answers RESULT_OK with the extra
// "access_token" of the account that signed in (see com.pridalio.stubs.facebook.FacebookAccounts),
// RESULT_OK with "error_message" when the login failed, or RESULT_CANCELED.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.pridalio.stubs.facebook.FacebookAccounts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.stubs.action.LOGIN";

    private static final LoginManager INSTANCE = new LoginManager();

    private Collection<String> requestedPermissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Impl.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data != null ? data.getStringExtra(FacebookAccounts.EXTRA_ACCESS_TOKEN) : null;
                String error = data != null ? data.getStringExtra(FacebookAccounts.EXTRA_ERROR_MESSAGE) : null;
                if (resultCode == Activity.RESULT_CANCELED && error == null) {
                    callback.onCancel();
                } else if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (token == null || FacebookAccounts.userIdOf(token) == null) {
                    callback.onError(new FacebookException("Login result carries no valid access token."));
                } else {
                    Set<String> granted = new HashSet<>(requestedPermissions);
                    AccessToken accessToken = new AccessToken(token, FacebookAccounts.applicationIdOf(token),
                            FacebookAccounts.userIdOf(token), granted);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken, granted));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
