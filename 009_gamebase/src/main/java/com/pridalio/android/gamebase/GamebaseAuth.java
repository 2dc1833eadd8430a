/*
 * Holds the player's Gamebase login state in one shared instance and runs the account operations
 * against the server: logins with a provider, a credential or a saved token, mapping and unmapping
 * of extra providers, logout, withdrawal, transfer accounts and ban reporting. Each public
 * operation first checks its preconditions synchronously, such as SDK initialized, logged in or
 * not, provider configured and launching status playable, and reports a failed check only through
 * the optional callback. It then chains asynchronous steps: an optional launching status fetch, a
 * provider login through the provider manager, and finally a WebSocket request. That request's
 * completion handler updates the in-memory token and the preferences, and starts or stops the
 * heartbeat, before it calls the caller's callback. The token, the last provider name, the ban
 * info and the popup settings are fields shared by all operations, and initialize must run before
 * any method that uses the provider manager.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.auth.AuthClient;
import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.request.GatewayApiRequest;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Gamebase authentication module class.
 * 
 */
final class GamebaseAuth {
    private static final String TAG = GamebaseAuth.class.getSimpleName();
    /**
     * Error domain passed to every GamebaseError and GamebaseException built in this class, so
     * errors raised here can be told apart from those of other modules.
     */
    private static final String DOMAIN = GamebaseAuth.class.getCanonicalName();

    /**
     * Created only in initialize and null until then. Most methods call into it without a null
     * check, so they need initialize to have run; onActivityResult is the one method that checks
     * for null.
     */
    private AuthProviderManager mAuthProviderManager;

    /**
     * The current login. Its non-empty user id is what isLogin tests. A successful login replaces
     * the whole object, and a clear swaps it for an empty AuthToken; its Gamebase token part is
     * mirrored in the "auth_gamebase_token" preference.
     */
    private AuthToken mAuthToken;
    
    /**
     * Mirrors the "auth_last_logged_in_provider" preference. It is read in initialize and written
     * only by setLastLoggedInProvider after a successful provider or transfer login; logout and
     * withdraw do not clear it.
     */
    private String mLastLoggedInProvider;

    //
    // Singleton.
    //
    private GamebaseAuth() {}

    /**
     * Gets the instance of GamebaseAuth.
     * @return GamebaseAuth instance
     */
    public static GamebaseAuth getInstance() {
        // The instance comes from the holder class below, so it is created on first access rather
        // than when GamebaseAuth itself loads.
        return Singleton.INSTANCE;
    }

    /**
     * Holder idiom: JVM class initialization builds INSTANCE exactly once, on first use, with no
     * explicit locking.
     */
    private static class Singleton {
        private static final GamebaseAuth INSTANCE = new GamebaseAuth();
    }
    
    /**
     * {@link GamebaseAuth} initialization method.
     *
     * @param applicationContext Application context
     * @param isSandbox Flag for whether to use sandbox
     */
    public void initialize(@NonNull Context applicationContext, boolean isSandbox) {
        // A new manager is made on each call, so a second initialize drops the previous manager
        // and any provider sessions it held. It is set up with the provider info GamebaseLaunching
        // holds at this moment.
        mAuthProviderManager = new AuthProviderManager();
        mAuthProviderManager.initialize(applicationContext, GamebaseLaunching.getInstance().getIdpInfo(), isSandbox);

        // Only the Gamebase token is restored from preferences into a fresh AuthToken; the
        // object's other fields keep whatever the AuthToken constructor gives them.
        mAuthToken = new AuthToken();
        mAuthToken.setGamebaseToken(loadGamebaseToken());
        mLastLoggedInProvider = loadLastLoggedInProviderName();
    }

    /**
     * Check logged in
     * @return if player is logged in then 'true', otherwise 'false'
     */
    public boolean isLogin() {
        // Login state rests only on the user id and not on the access token. After clearAuthToken
        // the token is a new empty AuthToken, so this returns false.
        return !TextUtils.isEmpty(getAuthToken().getUserId());
    }
    
    /**
     * Relogin to the last login provider
     *
     * @param callback Callback for retrieving authentication result and data
     */
    public void loginForLastLoggedIn(@Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "loginForLastLoggedIn()");

        // Every failed check in this method reports once to the callback, when one is given, and
        // returns; nothing is thrown to the caller and no request is sent.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling loginForLastLoggedIn");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }

            return;
        }

        // The cached launching status is used without a refresh. A non-playable status is wrapped
        // as the cause of error AUTH_NOT_PLAYABLE.
        LaunchingStatus status = GamebaseLaunching.getInstance().getLaunchingStatus();
        Validate.notNull(status, "status");
        if (!status.isPlayable()) {
            GamebaseException exception =
                    new GamebaseException(DOMAIN, status.getCode(), status.getMessage());

            if (callback != null) {
                callback.onCallback(
                        null,
                        GamebaseError.newError(
                                DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE, exception));
            }

            return;
        }

        // No provider login happens on this path. The stored provider name and the stored Gamebase
        // access token are replayed to the server as they are.
        final String providerName = getLastLoggedInProvider();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "providerName: " + providerName);
        // The token is masked as "****" whenever it has content, so only an empty or null value
        // ever appears in the log as is.
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? accessToken : "****"));

        // The provider name is checked before the access token, so when both are missing the
        // callback receives AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP, not
        // AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO.
        if (TextUtils.isEmpty(providerName)) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP));
            }
            
            return;
        } else if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO));
            }
            
            return;
        }
        
        // Completion handler for the token login; it runs after this method has already returned.
        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response,
                    @Nullable GamebaseException exception) {
                // result stays null on every failure branch, so the callback receives either a
                // token with a null exception or a null token with an exception.
                AuthToken result = null;

                if (exception == null) {
                    Validate.notNull(response, "response");
                    if (response.isSuccess()) {
                        Logger.d(TAG, "Request tokenLogin successful");

                        // On success the server's answer replaces the whole in-memory token and is
                        // persisted through setAuthToken. The stored provider name is left as it
                        // is, because it is the one that was just used.
                        result = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                        Logger.i(TAG, "authToken: " + result.toString());
                        setAuthToken(result);
                        GamebaseHeartbeat.getInstance().start();
                    } else {
                        Logger.v(TAG, "Request tokenLogin failed (" + response.getResponseData() + ")");
                        // A refused token login wipes the stored token and logs out the provider
                        // session, so isLogin turns false and the next attempt needs a full
                        // provider login.
                        clearAuthToken();
                        mAuthProviderManager.logout(providerName);

                        // Ban info is read from the refusal before the error is built, so
                        // getBanInfo is already updated when the callback runs.
                        updateBanInfo(response);
                        // Only server refusals become a server error tagged "tokenLogin". A
                        // transport exception given to onCompleted skips this block and reaches
                        // the callback unchanged.
                        exception = GamebaseError.newErrorByServerError(DOMAIN, "tokenLogin",
                                response.getResultCode(), response.getResultMessage());
                    }
                }

                if (callback != null) {
                    callback.onCallback(result, exception);
                }
            }
        };
        // Sends the request and returns at once; the outcome is delivered only through
        // requestCallback.
        AuthClient.requestTokenLogin(providerName, accessToken, requestCallback);
    }
    
    /**
     * Login using a provider with additional provider information
     *
     * @param activity Activity object for Provider login (Google, Facebook, ...)
     * @param providerName Provider name
     * @param additionalProviderInfo Additional provider information for provider login
     * @param callback Callback for retrieving authentication result and data
     */
    public void login(final Activity activity, final String providerName,
            @Nullable final Map<String, Object> additionalProviderInfo,
            @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "login(" + providerName + ")");

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling login");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }

            return;
        }

        // A second login while one is active is refused, so the caller has to log out first. No
        // server call is made.
        if (isLogin()) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                        GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in."));
            }

            return;
        }

        // The configuration is looked up by provider name. An unknown name ends here with
        // AUTH_IDP_LOGIN_INVALID_IDP_INFO, with the name appended to the message.
        final AuthProviderConfiguration providerConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);
        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                        GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            }

            return;
        }

        // Last of three chained steps. The launching status is checked first, the provider login
        // runs next, and this handler then finishes the server idpLogin.
        final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response,
                    @Nullable GamebaseException exception) {
                AuthToken result = null;
                if (exception == null) {
                    Validate.notNull(response, "response");
                    if (response.isSuccess()) {
                        Logger.d(TAG, "Request idpLogin successful");

                        result = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                        Logger.i(TAG, "authToken: " + result.toString());

                        // The provider name is saved before the token, and both go to preferences,
                        // so loginForLastLoggedIn can later reuse this provider and token
                        // together.
                        setLastLoggedInProvider(providerName);
                        setAuthToken(result);
                        GamebaseHeartbeat.getInstance().start();
                    } else {
                        Logger.v(TAG, "Request idpLogin failed (" + response.getResponseData() + ")");
                        // On a refusal only the provider session that was just opened is closed.
                        // The Gamebase token is not touched, because no login was active when this
                        // method started.
                        mAuthProviderManager.logout(providerName);
                        
                        updateBanInfo(response);
                        exception = GamebaseError.newErrorByServerError(DOMAIN, "idPLogin",
                                response.getResultCode(), response.getResultMessage());
                    }
                }

                if (callback != null) {
                    callback.onCallback(result, exception);
                }
            }
        };

        // Second step. The credential the provider returned is sent to the server together with
        // the provider configuration; a provider failure goes to the caller unchanged.
        final GamebaseDataCallback<AuthProviderCredential> loginCallback =
                new GamebaseDataCallback<AuthProviderCredential>() {
            @Override
            public void onCallback(AuthProviderCredential data, GamebaseException exception) {
                if (exception == null) {
                    Logger.d(TAG, "Login to provider successful");

                    AuthClient.requestIdpLogin(providerConfiguration, data, requestCallback);
                } else {
                    Logger.d(TAG, "Login to provider fail");

                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                }
            }
        };

        // First step. Unlike loginForLastLoggedIn and addMapping, which read the cached status,
        // this asks GamebaseLaunching to refresh the status when needed; a failed fetch is passed
        // to the caller as is.
        GamebaseDataCallback<LaunchingStatus> launchingStatusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus status, GamebaseException exception) {
                if (exception == null) {
                    Validate.notNull(status, "status");
                    if (status.isPlayable()) {
                        mAuthProviderManager.login(activity, providerName, additionalProviderInfo, loginCallback);
                    } else {
                        // The non-playable status code and message are wrapped as the cause of
                        // AUTH_NOT_PLAYABLE, so the caller can read why play is blocked.
                        GamebaseException subException =
                                new GamebaseException(DOMAIN, status.getCode(), status.getMessage());

                        if (callback != null) {
                            callback.onCallback(
                                    null,
                                    GamebaseError.newError(
                                            DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE,
                                            subException)
                            );
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                }
            }
        };

        // Starts the chain: status, then provider login, then server request. The method returns
        // before any callback fires.
        GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(launchingStatusCallback);
    }

    /**
     * Login using a provider credential
     *
     * @param activity Activity object for Provider login (Google, Facebook, ...)
     * @param providerCredential Generated by provider credential service
     * @param callback Callback for retrieving authentication result and data
     */
    public void login(final Activity activity, @NonNull final AuthProviderCredential providerCredential,
            @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // The provider name comes from the credential itself, so the credential has to name a
        // provider that has a configuration.
        final String providerName = providerCredential.getProviderName();
        Logger.d(TAG, "login(" + providerName + ")");

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling loginForLastLoggedIn");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }

            return;
        }

        if (isLogin()) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                        GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in."));
            }

            return;
        }

        final AuthProviderConfiguration providerConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);
        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                        GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            }

            return;
        }

        // Same handling as the provider-name login, except that a refusal does not call the
        // provider manager's logout, because this method never logs in through the provider
        // manager.
        final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response,
                    @Nullable GamebaseException exception) {
                AuthToken result = null;
                if (exception == null) {
                    Validate.notNull(response, "response");
                    if (response.isSuccess()) {
                        Logger.d(TAG, "Request idpLogin successful");

                        result = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                        Logger.i(TAG, "authToken: " + result.toString());

                        setLastLoggedInProvider(providerName);
                        setAuthToken(result);
                        GamebaseHeartbeat.getInstance().start();
                    } else {
                        Logger.v(TAG, "Request idpLogin failed (" + response.getResponseData() + ")");
                        
                        updateBanInfo(response);
                        exception = GamebaseError.newErrorByServerError(DOMAIN, "idPLogin",
                                response.getResultCode(), response.getResultMessage());
                    }
                }

                if (callback != null) {
                    callback.onCallback(result, exception);
                }
            }
        };

        // Here the provider login step is skipped: once the status is playable, the given
        // credential goes straight to idpLogin.
        GamebaseDataCallback<LaunchingStatus> launchingStatusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus status, GamebaseException exception) {
                if (exception == null) {
                    Validate.notNull(status, "status");
                    if (status.isPlayable()) {
                        AuthClient.requestIdpLogin(providerConfiguration, providerCredential, requestCallback);
                    } else {
                        GamebaseException subException =
                                new GamebaseException(DOMAIN, status.getCode(), status.getMessage());

                        if (callback != null) {
                            callback.onCallback(
                                    null,
                                    GamebaseError.newError(
                                            DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE,
                                            subException));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                }
            }
        };

        GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(launchingStatusCallback);
    }

    /**
     * Add mapping with a provider and additional provider information
     *
     * @param activity Activity object for Provider login (Google, Facebook, ...)
     * @param providerName Provider name
     * @param isForcing true: If requested provider already exists in Gamebase server,
     *                        try overwriting the provider
     * @param additionalProviderInfo Additional provider information for provider login
     * @param callback Callback for retrieving authentication result and data
     */
    public void addMapping(final Activity activity, final String providerName, final boolean isForcing,
            @Nullable final Map<String, Object> additionalProviderInfo,
            @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // Delegates with a null forcingMappingKey, so a forced mapping made through this overload
        // carries no key from an earlier refusal.
        addMapping(activity, providerName, isForcing, null, additionalProviderInfo, callback);
    }

    /**
     * Add mapping as above; forcingMappingKey (sent when forcing) is the key that the server gave
     * when it refused the mapping because the provider's account belongs to another member.
     */
    public void addMapping(final Activity activity, final String providerName, final boolean isForcing,
            @Nullable final String forcingMappingKey,
            @Nullable final Map<String, Object> additionalProviderInfo,
            @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "addMapping(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: " + isForcing);

        // Adding a mapping needs an existing Gamebase login. Otherwise the callback receives error
        // NOT_LOGGED_IN.
        if (!isLogin()) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            }

            return;
        }
        
        // User id and access token are captured now, so the request later names the member that
        // was logged in when addMapping was called.
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? accessToken : "****"));

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // Checked before any provider UI starts, so an unknown provider fails without opening a
        // provider login.
        final AuthProviderConfiguration providerConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);
        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                        GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            }

            return;
        }

        final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response,
                    @Nullable GamebaseException exception) {
                AuthToken result = null;

                if (exception == null) {
                    Validate.notNull(response, "response");
                    if (response.isSuccess()) {
                        Logger.d(TAG, "Request addMapping successful");

                        // On success only the mapping list of the current token is replaced; user
                        // id and access token stay. setAuthToken is not called, so nothing is
                        // written to preferences here.
                        result = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                        Logger.i(TAG, "authToken: " + result.toString());

                        getAuthToken().setAuthMappingList(result.getAuthMappingList());
                    } else {
                        Logger.v(TAG, "Request addMapping failed (" + response.getResponseData() + ")");
                        // A refused mapping closes the provider session just opened but leaves the
                        // Gamebase login as it is; ban info is not read on this path.
                        mAuthProviderManager.logout(providerName);

                        exception = GamebaseError.newErrorByServerError(DOMAIN, "addMapping",
                                response.getResultCode(), response.getResultMessage());
                    }
                }

                if (callback != null) {
                    callback.onCallback(result, exception);
                }
            }
        };

        // Runs after the provider login and forwards isForcing and forcingMappingKey unchanged to
        // the server, together with the captured user id and token.
        final GamebaseDataCallback<AuthProviderCredential> loginCallback =
                new GamebaseDataCallback<AuthProviderCredential>() {
            @Override
            public void onCallback(final AuthProviderCredential data, GamebaseException exception) {
                if (exception == null) {
                    Logger.d(TAG, "Login to provider successful");

                    AuthClient.requestAddMapping(userId, accessToken, isForcing, forcingMappingKey,
                            providerConfiguration, data, requestCallback);
                } else {
                    Logger.d(TAG, "Login to provider fail");

                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                }
            }
        };

        // The cached launching status is used without a refresh. The check runs after the
        // callbacks are built but before the provider login, so a non-playable status never opens
        // the provider login.
        LaunchingStatus status = GamebaseLaunching.getInstance().getLaunchingStatus();
        Validate.notNull(status, "status");
        if (status.isPlayable()) {
            mAuthProviderManager.login(activity, providerName, additionalProviderInfo, loginCallback);
        } else {
            GamebaseException subException =
                    new GamebaseException(DOMAIN, status.getCode(), status.getMessage());

            if (callback != null) {
                callback.onCallback(
                        null,
                        GamebaseError.newError(
                                DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE,
                                subException));
            }
        }
    }
    
    /**
     * Remove mapping with a specific provider
     *
     * @param providerName Provider name
     * @param callback Callback for retrieving method result
     */
    public void removeMapping(final String providerName, @Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "removeMapping(" + providerName + ")");

        if (!isLogin()) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            }

            return;
        }

        // The last provider name is read only for the log line below; the mapping to remove is
        // chosen by providerName alone.
        final String lastLoggedInProvider = getLastLoggedInProvider();
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "lastLoggedInProvider: " + lastLoggedInProvider);
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? accessToken : "****"));

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response,
                    @Nullable GamebaseException exception) {
                if (exception == null) {
                    Validate.notNull(response, "response");
                    if (response.isSuccess()) {
                        Logger.d(TAG, "Request removeMapping successful");

                        // On success the current token takes the server's new mapping list, and
                        // only then is the provider session for the removed provider logged out.
                        // On a refusal the provider session stays open.
                        AuthToken result = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                        Logger.i(TAG, "authToken: " + result.toString());
                        
                        getAuthToken().setAuthMappingList(result.getAuthMappingList());
                        mAuthProviderManager.logout(providerName);
                    } else {
                        Logger.v(TAG, "Request removeMapping failed (" + response.getResponseData() + ")");
                        
                        exception = GamebaseError.newErrorByServerError(DOMAIN, "removeMapping",
                                response.getResultCode(), response.getResultMessage());
                    }
                }

                if (callback != null) {
                    callback.onCallback(exception);
                }
            }
        };
        // The request carries the provider to remove plus the current user id and access token.
        AuthClient.requestRemoveMapping(providerName, userId, accessToken, requestCallback);
    }
    
    /**
     * User logout
     *
     * @param callback Callback for retrieving logout result
     */
    public void logout(@Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "logout()");

        if (!isLogin()) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            }

            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? accessToken : "****"));

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // Local logout happens whatever the server answers. A refusal is only logged and a
        // transport exception is dropped, so the callback always receives null.
        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response,
                    @Nullable GamebaseException exception) {
                if (exception == null) {
                    Validate.notNull(response, "response");
                    if (response.isSuccess()) {
                        Logger.d(TAG, "Request logout successful");
                    } else {
                        Logger.v(TAG, "Request logout failed (" + response.getResponseData() + ")");
                        
                        // Ignore error, continue logout process
                    }
                }

                // Order: the token is cleared and persisted as empty, all provider sessions are
                // closed through the no-argument logout, and the heartbeat stops, all before the
                // callback. The last provider name is kept.
                clearAuthToken();
                mAuthProviderManager.logout();
                GamebaseHeartbeat.getInstance().stop();
                
                if (callback != null) {
                    callback.onCallback(null);
                }
            }
        };
        AuthClient.requestLogout(userId, accessToken, requestCallback);
    }

    /**
     * User withdraw
     *
     * @param callback Callback for retrieving user withdraw result
     */
    public void withdraw(@Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "withdraw()");

        if (!isLogin()) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            }

            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? accessToken : "****"));

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response,
                    @Nullable GamebaseException exception) {
                // On a refusal nothing local is cleared, so the member stays logged in and the
                // callback gets a server error tagged "withdraw".
                if (exception == null) {
                    Validate.notNull(response, "response");
                    // Result code -4100401 is handled the same as success
                    if (response.isSuccess() || response.getResultCode() == -4100401) {
                        Logger.d(TAG, "Request withdraw successful");
                        
                        // Clears the token and preferences, withdraws from every provider through
                        // the provider manager and stops the heartbeat, mirroring logout but using
                        // the manager's withdraw.
                        clearAuthToken();
                        mAuthProviderManager.withdraw();
                        GamebaseHeartbeat.getInstance().stop();
                    } else {
                        Logger.v(TAG, "Request withdraw failed (" + response.getResponseData() + ")");

                        exception = GamebaseError.newErrorByServerError(DOMAIN, "withdraw",
                                response.getResultCode(), response.getResultMessage());
                    }
                }

                if (callback != null) {
                    callback.onCallback(exception);
                }
            }
        };
        AuthClient.requestWithdraw(userId, accessToken, requestCallback);
    }

    /**
     * Forwards activity results to the provider manager so provider logins it started can finish.
     * The null check keeps a result that arrives before initialize from failing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mAuthProviderManager != null) {
            mAuthProviderManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static String loadLastLoggedInProviderName() {
        Logger.d(TAG, "loadLastLoggedInProviderName()");
        
        // Returns null when no provider has been stored yet, which loginForLastLoggedIn reports as
        // AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP.
        return PreferencesUtil.getString("auth_last_logged_in_provider", null);
    }

    private static void saveGamebaseToken(AuthGamebaseToken token) {
        Logger.d(TAG, "saveGamebaseToken()");
        
        // Only the Gamebase token part of an AuthToken is persisted, as JSON; other AuthToken
        // fields live only in memory.
        PreferencesUtil.putString("auth_gamebase_token", token.toJsonString());
    }
    
    @NonNull
    private static AuthGamebaseToken loadGamebaseToken() {
        Logger.d(TAG, "loadGamebaseToken()");
        
        String gamebaseTokenString =
                PreferencesUtil.getString("auth_gamebase_token", null);
        Logger.i(TAG, "Gamebase token from preference: "
                + (TextUtils.isEmpty(gamebaseTokenString) ? gamebaseTokenString : "****"));

        AuthGamebaseToken result = null;
        if (!TextUtils.isEmpty(gamebaseTokenString)) {
            result = ValueObject.fromJson(gamebaseTokenString, AuthGamebaseToken.class);
        } else {
            result = new AuthGamebaseToken();
        }

        return result;
    }

    @NonNull
    private AuthToken getAuthToken() {
        // Creates an empty token on demand, so the getters and isLogin return empty values instead
        // of failing when called before initialize.
        if (mAuthToken == null) {
            mAuthToken = new AuthToken();
        }
        
        return mAuthToken;
    }

    /**
     * A null argument means logged out and becomes an empty AuthToken. In both cases the resulting
     * Gamebase token is written to preferences, replacing what was stored.
     */
    private void setAuthToken(@Nullable AuthToken authToken) {
        if (authToken != null) {
            mAuthToken = authToken;
        } else {
            mAuthToken = new AuthToken();
        }

        saveGamebaseToken(mAuthToken.getGamebaseToken());
    }

    private void clearAuthToken() {
        Logger.d(TAG, "clearAuthToken()");
        // Clearing goes through setAuthToken so that memory and preferences change together;
        // resetting the field alone would leave the old token on disk.
        this.setAuthToken(null);
    }

    public String getLastLoggedInProvider() {
        return mLastLoggedInProvider;
    }

    private void setLastLoggedInProvider(String providerName) {
        Logger.d(TAG, "setLastLoggedInProvider()");
        
        // Written to preferences first, then to the field, so the name survives a restart and is
        // picked up again by initialize.
        PreferencesUtil.putString("auth_last_logged_in_provider", providerName);
        mLastLoggedInProvider = providerName;
    }
    
    public String getUserId() {
        return getAuthToken().getUserId();
    }

    public String getAccessToken() {
        return getAuthToken().getAccessToken();
    }

    public List<String> getMappingList() {
        // Mapping keys come from the current token, which addMapping and removeMapping update
        // after the server confirms a change.
        return getAuthToken().getAuthMappingInfoKeyList();
    }

    public String getAuthProviderUserId(@NonNull String providerName) {
        // These provider getters delegate straight to the manager, so they need initialize to have
        // run.
        return mAuthProviderManager.getUserId(providerName);
    }

    public String getAuthProviderAccessToken(@NonNull String providerName) {
        return mAuthProviderManager.getAccessToken(providerName);
    }

    public AuthProviderProfile getAuthProviderProfile(@NonNull String providerName) {
        return mAuthProviderManager.getProfile(providerName);
    }

    // ---- newer facade members (Unity bridge): credential / forced mapping, transfer account, ban info ----

    private BanInfo mBanInfo;
    /**
     * Read by updateBanInfo; false until setBanPopup turns it on, so by default a ban is only
     * stored and never shown.
     */
    private boolean mEnableBanPopup;
    /**
     * Held weakly so this singleton does not keep the activity alive. A collected or unset
     * activity means no popup, and a null activity is passed to the guest login of
     * transferAccountWithIdPLogin.
     */
    private WeakReference<Activity> mActivity;

    /**
     * Whether a refused login of a banned member shows the ban in a dialog; the activity (the one
     * that initialized Gamebase) shows it and runs the guest login of transferAccountWithIdPLogin.
     */
    void setBanPopup(Activity activity, boolean enable) {
        // Both values are replaced on each call; passing a different activity moves the popup and
        // the guest login to that activity.
        mEnableBanPopup = enable;
        mActivity = new WeakReference<>(activity);
    }

    public BanInfo getBanInfo() {
        // Holds the result of the most recent refusal that read ban info. A successful login does
        // not reset it, so it can still describe an earlier refusal.
        return mBanInfo;
    }

    /** Keeps the "ban" of a refused login's answer (null when the member is not banned). */
    private void updateBanInfo(@NonNull WebSocketResponse response) {
        // The whole response body is parsed as JSON. A body with no "ban" object, or one that
        // fails to parse, leaves null, so a previous ban is overwritten either way.
        BanInfo banInfo = null;
        try {
            JSONObject ban = new JSONObject(response.getResponseData()).optJSONObject("ban");
            if (ban != null) {
                banInfo = ValueObject.fromJson(ban.toString(), BanInfo.class);
            }
        } catch (JSONException e) {
            Logger.w(TAG, "ban info: " + e.getMessage());
        }
        mBanInfo = banInfo;

        Activity activity = (mActivity != null) ? mActivity.get() : null;
        // The dialog needs all three: a ban was present, the popup is enabled, and the activity
        // has not been collected.
        if (banInfo != null && mEnableBanPopup && activity != null) {
            SimpleAlertDialog.show(activity, "Banned", banInfo.getMessage(), false);
        }
    }

    /**
     * Add mapping with a credential that the app got from the provider itself: no provider login,
     * the credential goes straight to addMapping.
     */
    public void addMapping(final Activity activity, @NonNull final AuthProviderCredential credential, final boolean isForcing,
            @Nullable final String forcingMappingKey, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // The provider name is taken from the credential, and there is no provider login; the
        // credential itself is what gets mapped.
        final String providerName = credential.getProviderName();
        Logger.d(TAG, "addMapping(credential: " + providerName + ")");

        if (!isLogin()) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            }
            return;
        }

        final AuthProviderConfiguration providerConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);
        if (providerConfiguration == null) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            }
            return;
        }

        // Like the provider-name addMapping, this reads the cached launching status without a
        // refresh and stops with AUTH_NOT_PLAYABLE when play is blocked.
        LaunchingStatus status = GamebaseLaunching.getInstance().getLaunchingStatus();
        Validate.notNull(status, "status");
        if (!status.isPlayable()) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE,
                        new GamebaseException(DOMAIN, status.getCode(), status.getMessage())));
            }
            return;
        }

        // User id and access token are read at request time from the current token. isForcing and
        // forcingMappingKey are sent as given.
        AuthClient.requestAddMapping(getUserId(), getAccessToken(), isForcing, forcingMappingKey, providerConfiguration,
                credential, new WebSocketRequestCallback() {
                    @Override
                    public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                        AuthToken result = null;
                        if (exception == null) {
                            // On success only the mapping list of the current token changes. A
                            // refusal only produces a server error, with no provider logout and no
                            // ban info read.
                            if (response.isSuccess()) {
                                result = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                                getAuthToken().setAuthMappingList(result.getAuthMappingList());
                            } else {
                                exception = GamebaseError.newErrorByServerError(DOMAIN, "addMapping",
                                        response.getResultCode(), response.getResultMessage());
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(result, exception);
                        }
                    }
                });
    }

    /**
     * issueTransferAccount, queryTransferAccount, renewTransferAccount (with its configuration): the
     * logged-in member's transfer account.
     */
    public void requestTransferAccount(@NonNull final String apiId, @Nullable TransferAccountRenewConfiguration configuration,
            @Nullable final GamebaseDataCallback<TransferAccountInfo> callback) {
        Logger.d(TAG, apiId + "()");

        if (!isLogin()) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            }
            return;
        }

        // apiId names the gateway API (e.g. "issueTransferAccount") and is also used as the tag of
        // a server error. The current access token goes with it and the user id is sent as a
        // parameter.
        GatewayApiRequest request = new GatewayApiRequest(apiId, getAccessToken());
        request.putParameter("userId", getUserId());
        // Without a configuration no payload is sent. With one, both renewal types are sent by
        // their enum names, and the account id and password are added only when they are non-null,
        // so a configuration with only a password sends three payload fields.
        if (configuration != null) {
            request.putPayload("renewalModeType", configuration.getRenewalModeType().name());
            request.putPayload("renewalTargetType", configuration.getRenewalTargetType().name());
            if (configuration.getAccountId() != null) {
                request.putPayload("accountId", configuration.getAccountId());
            }
            if (configuration.getAccountPassword() != null) {
                request.putPayload("accountPassword", configuration.getAccountPassword());
            }
        }

        GamebaseWebSocket.getInstance().request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                TransferAccountInfo result = null;
                if (exception == null) {
                    if (response.isSuccess()) {
                        // A success is parsed into TransferAccountInfo; the login token and
                        // preferences are not touched by any transfer account call.
                        result = ValueObject.fromJson(response.getResponseData(), TransferAccountInfo.class);
                    } else {
                        exception = GamebaseError.newErrorByServerError(DOMAIN, apiId,
                                response.getResultCode(), response.getResultMessage());
                    }
                }
                if (callback != null) {
                    callback.onCallback(result, exception);
                }
            }
        });
    }

    /**
     * Logs in on this device as the member that the transfer account belongs to: the guest
     * credential of this device is mapped to that member, and its token kept as after a login.
     */
    public void transferAccountWithIdPLogin(final String accountId, final String accountPassword,
            @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "transferAccountWithIdPLogin()");

        // Needs the SDK initialized and no active login, since the transfer replaces the device's
        // login with the transfer account's member.
        if (!GamebaseCore.getInstance().isInitialized()) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }
            return;
        }

        if (isLogin()) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in."));
            }
            return;
        }

        // The guest provider is used in every case; its credential for this device is what gets
        // attached to the transferred member.
        final String providerName = AuthProvider.GUEST;
        final AuthProviderConfiguration providerConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);
        if (providerConfiguration == null) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            }
            return;
        }

        // The activity comes from setBanPopup and may be null when it was never set or has been
        // collected; it is passed to the guest login as it is.
        Activity activity = (mActivity != null) ? mActivity.get() : null;
        mAuthProviderManager.login(activity, providerName, null, new GamebaseDataCallback<AuthProviderCredential>() {
            @Override
            public void onCallback(AuthProviderCredential credential, GamebaseException exception) {
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    return;
                }

                // No access token is sent because no login is active. The payload joins the guest
                // idp login fields with the transfer account id and password.
                GatewayApiRequest request = new GatewayApiRequest("transferAccountWithIdPLogin", null)
                        .putIdPLoginPayload(providerConfiguration, credential);
                request.putPayload("accountId", accountId);
                request.putPayload("accountPassword", accountPassword);

                GamebaseWebSocket.getInstance().request(request, new WebSocketRequestCallback() {
                    @Override
                    public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                        AuthToken result = null;
                        if (exception == null) {
                            if (response.isSuccess()) {
                                // On success the state is set as after an idp login: guest is
                                // stored as the last provider, the token is persisted and the
                                // heartbeat starts.
                                result = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                                setLastLoggedInProvider(providerName);
                                setAuthToken(result);
                                GamebaseHeartbeat.getInstance().start();
                            } else {
                                // A refusal closes the guest session just opened and builds a
                                // server error; ban info is not read on this path.
                                mAuthProviderManager.logout(providerName);
                                exception = GamebaseError.newErrorByServerError(DOMAIN, "transferAccountWithIdPLogin",
                                        response.getResultCode(), response.getResultMessage());
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(result, exception);
                        }
                    }
                });
            }
        });
    }
}
