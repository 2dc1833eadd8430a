package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.base.web.WebProtocol;
import com.pridalio.android.gamebase.launching.LaunchingOnUpdateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;

import java.util.List;
import java.util.Map;

/**
 * Gamebase의 모든 기능을 한곳에서 사용하기 위한 클래스입니다.
 */

public final class Gamebase {

    /**
     * Initialize Gamebase SDK.
     *
     * @param activity target activity to start Gamebase
     * @param configuration configuration to initialize Gamebase SDK
     * @param listener callback to receive the result when to complete initialization
     */
    public static void initialize(final Activity activity, final GamebaseConfiguration configuration,
                                  @Nullable final GamebaseDataCallback<LaunchingInfo> listener) {
        // All initialization goes through the GamebaseCore singleton. This facade keeps no state
        // of its own, so every call below reaches a shared singleton.
        GamebaseCore.getInstance().initialize(activity, configuration, listener);
    }

    /**
     * Return the initialization status of Gamebase SDK
     *
     * @return Initialized status
     */
    public static boolean isInitialized() {
        // The status is read from GamebaseCore, the same object that initialize updates.
        return GamebaseCore.getInstance().isInitialized();
    }

    /**
     * Activates the app with the given context.
     * @param context The application context
     */
    public static void activeApp(Context context) {
        // Delegated to GamebaseCore. This class does not check whether initialize ran first.
        GamebaseCore.getInstance().activeApp(context);
    }

    /**
     * Returns whether the error code is a success code
     *
     * @param exception error code of result callback.
     * @return If success code. return true. Or not, return false.
     */
    public static boolean isSuccess(final GamebaseException exception) {
        // A null exception counts as success, so a callback that reports success by passing null
        // passes this check. An exception carrying code 0 also passes. Any other code, negative
        // ones included, counts as failure.
        return exception == null || exception.getCode() == 0;
    }

    /**
     * Return debug mode status
     *
     * @return Gamebase SDK debug mode status(true/false)
     */
    public static boolean isDebugMode() {
        return GamebaseSystemInfo.getInstance().isDebugMode();
    }

    /**
     * Set the debug mode of Gamebase SDK.
     *
     * @param debug Gamebase SDK debug mode status(true/false)
     */
    public static void setDebugMode(final boolean debug) {
        // Debug mode is held in GamebaseSystemInfo, so isDebugMode reflects the latest value set
        // here.
        GamebaseSystemInfo.getInstance().setDebugMode(debug);
    }

    /**
     * Return version of Gamebase SDK.
     *
     * @return Gamebase SDK version
     */
    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    /**
     * Return a phase of Gamebase(Sandbox or Live)
     *
     * @return Gamebase phase(true or false)
     */
    public static boolean isSandbox() {
        // The phase comes from the launching component, not from GamebaseSystemInfo like the other
        // system values in this class.
        return GamebaseLaunching.getInstance().isSandbox();
    }

    /**
     * login with a Gamebase account.
     *
     * @param activity target activity for the login process
     * @param providerName provider to login with Gamebase
     * @param listener callback to receive the result when to complete login
     */
    public static void login(final Activity activity, final String providerName,
                             @Nullable final GamebaseDataCallback<AuthToken> listener) {
        // The provider name is lower-cased before lookup, so "Google" and "google" reach the same
        // provider. A null name throws NullPointerException here, before GamebaseAuth is called.
        // This overload passes null as the additional info.
        GamebaseAuth.getInstance().login(activity, providerName.toLowerCase(), null, listener);
    }

    /**
     * Set additional information and ,with a Gamebase account, login you want.
     * @param activity target activity for the login process
     * @param providerName provider to login with Gamebase
     * @param additionalInfo additional information for the authentication provider
     * @param listener callback to receive the result when to complete login
     */
    public static void login(final Activity activity, final String providerName,
                             @Nullable final Map<String, Object> additionalInfo,
                             @Nullable final GamebaseDataCallback<AuthToken> listener) {
        // Same lower-casing as the plain login overload. A null name throws here, while a null
        // additionalInfo is passed through unchanged.
        GamebaseAuth.getInstance().login(activity, providerName.toLowerCase(), additionalInfo, listener);
    }

    /**
     * Set credential and, with a Gamebase account, login you want.
     *
     * @param activity target activity for the login process
     * @param authProviderCredentialInfo additional information for the authentication provider
     * @param listener callback to receive the result when to complete login
     */
    public static void login(final Activity activity,
                             @NonNull final Map<String, Object> authProviderCredentialInfo,
                             @Nullable final GamebaseDataCallback<AuthToken> listener) {
        // Unlike the name-based overloads, no provider name is lower-cased on this path. The whole
        // map is wrapped in an AuthProviderCredential and goes to a separate GamebaseAuth.login
        // overload that takes a credential instead of a name.
        AuthProviderCredential credential = new AuthProviderCredential(authProviderCredentialInfo);
        GamebaseAuth.getInstance().login(activity, credential, listener);
    }

    /**
     * Useful for Auto Login. Login with the recent login ID.
     *
     * @param listener callback to receive login result
     */
    public static void loginForLastLoggedInProvider(@Nullable final GamebaseDataCallback<AuthToken> listener) {
        // No activity and no provider name are passed. GamebaseAuth chooses the provider itself,
        // the same one that getLastLoggedInProvider reports.
        GamebaseAuth.getInstance().loginForLastLoggedIn(listener);
    }

    /**
     * Add channeling to GamebaseAccount.
     *
     * @param activity target activity for the mapping process
     * @param providerName provider to login with Gamebase
     * @param listener callback to receive the result when to finish mapping process
     */
    public static void addMapping(final Activity activity, final String providerName,
                                  @Nullable final GamebaseDataCallback<AuthToken> listener) {
        // The provider name is lower-cased as in login, so mapping and login agree on the same
        // key. Both addMapping overloads always pass false for the boolean argument. This one
        // passes null as the additional info.
        GamebaseAuth.getInstance().addMapping(activity, providerName.toLowerCase(),false, null, listener);
    }

    /**
     * Set additional information and add channeling to Gamebase account you want.
     *
     * @param activity target activity for the mapping process
     * @param providerName provider to login with Gamebase
     * @param additionalInfo additional information for the authentication provider
     * @param listener callback to receive the result when to finish mapping process
     */
    public static void addMapping(final Activity activity, final String providerName,
                                  @Nullable final Map<String, Object> additionalInfo,
                                  @Nullable final GamebaseDataCallback<AuthToken> listener) {
        // Same call as the shorter addMapping, except that additionalInfo is forwarded. The
        // boolean argument is still false.
        GamebaseAuth.getInstance().addMapping(activity, providerName.toLowerCase(), false, additionalInfo, listener);
    }

    /**
     * Remove channeling from GamebaseAccount.
     *
     * @param providerName The provider name you want to remove from channeing.
     * @param listener callback to receive the result when to finish un-channeling process.
     */
    public static void removeMapping(final String providerName, @Nullable final GamebaseCallback listener) {
        // The name is lower-cased to match how addMapping stored it. Passing a mixed-case name
        // still targets the same mapping, and a null name throws NullPointerException.
        GamebaseAuth.getInstance().removeMapping(providerName.toLowerCase(), listener);
    }

    /**
     * Unauthentication from authentication provider.
     *
     * @param listener callback to receive the result when to finish the logout process
     */
    public static void logout(@Nullable final GamebaseCallback listener) {
        GamebaseAuth.getInstance().logout(listener);
    }

    /**
     * Unauthentication from Gamebase and close the account.
     *
     * @param listener callback to receive the result when to finish the account closing process
     */
    public static void withdraw(@Nullable final GamebaseCallback listener) {
        GamebaseAuth.getInstance().withdraw(listener);
    }

    /**
     * Return the user ID of the currently logged-in account in the Gamebase.
     *
     * @return if authentication, returns user-id. or not, returns null.
     */
    public static String getUserID() {
        return GamebaseAuth.getInstance().getUserId();
    }

    /**
     * Return the access token of the current logged-in account in the Gamebase.
     *
     * @return if authentication, returns access-token. or not, returns null.
     */
    public static String getAccessToken() {
        return GamebaseAuth.getInstance().getAccessToken();
    }

    /**
     * Return the recent log-in.
     *
     * @return The last login ID.
     */
    public static String getLastLoggedInProvider() {
        // This reads the value that loginForLastLoggedInProvider uses to pick its provider.
        return GamebaseAuth.getInstance().getLastLoggedInProvider();
    }

    /**
     * Return the list of channelings connected with GamebaseAccount
     *
     * @return List of channelings connected with GamebaseAccount
     */
    public static List<String> getAuthMappingList() {
        return GamebaseAuth.getInstance().getMappingList();
    }

    /**
     * Provider returns the authentication user ID to be authenticated.
     *
     * @param providerName provider name
     * @return returns the authentication user ID to be authenticated
     */
    public static String getAuthProviderUserID(@NonNull final String providerName) {
        // The name is lower-cased here as well, so lookups match names given in any case to login
        // or addMapping. A null name throws despite the @NonNull annotation, which is not enforced
        // at runtime.
        return GamebaseAuth.getInstance().getAuthProviderUserId(providerName.toLowerCase());
    }

    /**
     * Provider returns an access token for a user to be authenticated.
     *
     * @param providerName provider name
     * @return returns an access token for a user to be authenticated.
     */
    public static String getAuthProviderAccessToken(@NonNull final String providerName) {
        // Lower-cased for the same reason as getAuthProviderUserID. A null name throws
        // NullPointerException.
        return GamebaseAuth.getInstance().getAuthProviderAccessToken(providerName.toLowerCase());
    }

    /**
     * Provider returns the user's profile information to be authenticated.
     *
     * @param providerName provider name
     * @return returns the user's profile information to be authenticated.
     */
    public static AuthProviderProfile getAuthProviderProfile(@NonNull final String providerName) {
        // Lower-cased for the same reason as getAuthProviderUserID. A null name throws
        // NullPointerException.
        return GamebaseAuth.getInstance().getAuthProviderProfile(providerName.toLowerCase());
    }

    /**
     * Returns the country code.
     *
     * @return Country code
     */
    public static String getCountryCode() {
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    /**
     * Returns the country code of the USIM.
     *
     * @return Country code of the USIM
     */
    public static String getCountryCodeOfUSIM() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    /**
     * Returns the country code of the device.
     *
     * @return Country code
     */
    public static String getCountryCodeOfDevice() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    /**
     * Returns the language code of current device
     *
     * @return Language code
     */
    public static String getLanguageCode() {
        return GamebaseSystemInfo.getInstance().getLanguageCode();
    }

    /**
     * Returns carrier code in GamebaseCarrierInfo
     *
     * @return Carrier code
     */
    public static String getCarrierCode() {
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    /**
     * Returns carrier name in GamebaseCarrierInfo
     *
     * @return Carrier name
     */
    public static String getCarrierName() {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    /**
     * Returns the language code of the device (same as {@link #getLanguageCode()}).
     */
    public static String getDeviceLanguageCode() {
        return GamebaseSystemInfo.getInstance().getLanguageCode();
    }

    /**
     * Sets the language in which Gamebase shows its texts. Unset, it is the device's language.
     */
    public static void setDisplayLanguageCode(String displayLanguageCode) {
        GamebaseSystemInfo.getInstance().setDisplayLanguageCode(displayLanguageCode);
    }

    public static String getDisplayLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
    }

    /** Same as {@link #loginForLastLoggedInProvider(GamebaseDataCallback)}; the activity is not needed. */
    public static void loginForLastLoggedInProvider(final Activity activity, @Nullable final GamebaseDataCallback<AuthToken> listener) {
        loginForLastLoggedInProvider(listener);
    }

    /** Same as {@link #logout(GamebaseCallback)}; the activity is not needed. */
    public static void logout(final Activity activity, @Nullable final GamebaseCallback listener) {
        logout(listener);
    }

    /** Same as {@link #withdraw(GamebaseCallback)}; the activity is not needed. */
    public static void withdraw(final Activity activity, @Nullable final GamebaseCallback listener) {
        withdraw(listener);
    }

    /** Same as {@link #removeMapping(String, GamebaseCallback)}; the activity is not needed. */
    public static void removeMapping(final Activity activity, final String providerName, @Nullable final GamebaseCallback listener) {
        removeMapping(providerName, listener);
    }

    /**
     * Add channeling with a credential that the app got from the provider itself (keys of
     * AuthProviderCredentialConstants); no provider login is made.
     */
    public static void addMapping(final Activity activity, @NonNull final Map<String, Object> authProviderCredentialInfo,
                                  @Nullable final GamebaseDataCallback<AuthToken> listener) {
        GamebaseAuth.getInstance().addMapping(activity, new AuthProviderCredential(authProviderCredentialInfo), false, null, listener);
    }

    /**
     * Add channeling even when the provider's account is mapped to another Gamebase account: the
     * mapping moves to this account. forcingMappingKey is the key that the refused addMapping answered.
     */
    public static void addMappingForcibly(final Activity activity, final String providerName, final String forcingMappingKey,
                                          @Nullable final GamebaseDataCallback<AuthToken> listener) {
        addMappingForcibly(activity, providerName, forcingMappingKey, null, listener);
    }

    public static void addMappingForcibly(final Activity activity, final String providerName, final String forcingMappingKey,
                                          @Nullable final Map<String, Object> additionalInfo,
                                          @Nullable final GamebaseDataCallback<AuthToken> listener) {
        GamebaseAuth.getInstance().addMapping(activity, providerName.toLowerCase(), true, forcingMappingKey, additionalInfo, listener);
    }

    public static void addMappingForcibly(final Activity activity, @NonNull final Map<String, Object> authProviderCredentialInfo,
                                          final String forcingMappingKey, @Nullable final GamebaseDataCallback<AuthToken> listener) {
        GamebaseAuth.getInstance().addMapping(activity, new AuthProviderCredential(authProviderCredentialInfo), true, forcingMappingKey, listener);
    }

    /** Issues the id/password with which this account can be moved to another device. */
    public static void issueTransferAccount(@Nullable final GamebaseDataCallback<TransferAccountInfo> listener) {
        GamebaseAuth.getInstance().requestTransferAccount("issueTransferAccount", null, listener);
    }

    /** Returns the issued transfer account (without its password). */
    public static void queryTransferAccount(@Nullable final GamebaseDataCallback<TransferAccountInfo> listener) {
        GamebaseAuth.getInstance().requestTransferAccount("queryTransferAccount", null, listener);
    }

    public static void renewTransferAccount(@NonNull final TransferAccountRenewConfiguration configuration,
                                            @Nullable final GamebaseDataCallback<TransferAccountInfo> listener) {
        GamebaseAuth.getInstance().requestTransferAccount("renewTransferAccount", configuration, listener);
    }

    /** Logs in on this device as the account that the transfer account belongs to. */
    public static void transferAccountWithIdPLogin(final String accountId, final String accountPassword,
                                                   @Nullable final GamebaseDataCallback<AuthToken> listener) {
        GamebaseAuth.getInstance().transferAccountWithIdPLogin(accountId, accountPassword, listener);
    }

    /** The ban of the last login that the server refused because the member is banned, else null. */
    public static BanInfo getBanInfo() {
        return GamebaseAuth.getInstance().getBanInfo();
    }

    /** Observers hear the SDK's state changes: launching status and network. */
    public static void addObserver(@NonNull final Observer observer) {
        GamebaseObserverManager.getInstance().addObserver(observer);
    }

    public static void removeObserver(@NonNull final Observer observer) {
        GamebaseObserverManager.getInstance().removeObserver(observer);
    }

    /** Server push events: messages that the server sends over the gateway connection. */
    public static void addServerPushEvent(@NonNull final ServerPushEvent serverPushEvent) {
        GamebaseObserverManager.getInstance().addServerPushEvent(serverPushEvent);
    }

    public static void removeServerPushEvent(@NonNull final ServerPushEvent serverPushEvent) {
        GamebaseObserverManager.getInstance().removeServerPushEvent(serverPushEvent);
    }

    /**
     * Receive results from other activities.
     *
     * @param requestCode The request code identifying the requested activity.
     * @param resultCode Result code information from the activity when it is finished.
     * @param data Data of the result of the requested activity
     */
    public static void onActivityResult(final int requestCode, final int resultCode,
                                        final Intent data) {
        // Auth is notified before launching. Keep this order if either handler depends on the
        // other's result.
        GamebaseAuth.getInstance().onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to both GamebaseAuth and GamebaseLaunching, auth
        // first. Nothing here filters by requestCode, so each receiver also sees codes started by
        // the other. The host activity has to call this from its own onActivityResult, or neither
        // component receives the result.
        GamebaseLaunching.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 런칭 기능 클래스입니다.
     */
    public static final class Launching {

        /**
         * Return the launching information registered in Launching.
         *
         * @return The launching information registered in Launching.
         */
        public static LaunchingInfo getLaunchingInformations() {
            return GamebaseLaunching.getInstance().getLaunchingInfo();
        }

        /**
         * Return the Gamebase launching status code.
         *
         * @return The Gamebase launching status code.
         */
        public static int getLaunchingStatus() {
            return GamebaseLaunching.getInstance().getLaunchingStatusCode();
        }

        /**
         * Register OnUpdateStatusListener in Launching.
         *
         * @param listener Represents a function that is notified when the launching status and information change.
         */
        public static void addOnUpdateStatusListener(LaunchingOnUpdateListener listener) {
            // The public name says "add" but this calls registerOnUpdateStatusListener. Removal
            // goes through the matching unregister call.
            GamebaseLaunching.getInstance().registerOnUpdateStatusListener(listener);
        }

        /**
          * Unregister OnUpdateStatusListener
          *
          * @param listener Represents a function that is notified when the launching status and information change.
          */
        public static void removeOnUpdateStatusListener(LaunchingOnUpdateListener listener) {
            // Removal is delegated to unregisterOnUpdateStatusListener. This method returns
            // nothing, so a listener that was never registered gives no signal.
            GamebaseLaunching.getInstance().unregisterOnUpdateStatusListener(listener);
        }
    }

    /**
     * WebView 기능 클래스입니다.
     */
    public static final class WebView {
        /**
         * Displays a web page.
         * You can display GUIs such as Notice, Events, and Terms of Service.
         *
         * @param activity target activity to display web page
         * @param url The URL of the web page
         * @param configuration Configuration information about the web page
         */
        public static void showWebView(@NonNull final Activity activity, @NonNull final String url, @NonNull final GamebaseWebViewConfiguration configuration) {
            // Dialog-style display inside the app. showWebBrowser and showWebPopup below are the
            // other two display modes.
            GamebaseWebView.showWebView(activity, url, configuration);
        }

        /**
         * Displays a web to browser.
         *
         * @param activity target activity to display web page
         * @param url The URL of the web page
         */
        public static void showWebBrowser(@NonNull final Activity activity, @NonNull final String url) {
            GamebaseWebView.showWebBrowser(activity, url);
        }

        /**
         * Displays a web to popup.
         *
         * @param activity target activity to display web page
         * @param url The URL of the web page
         */
        /**
         * Shows the web view. onClose is called when it closes; a URL that starts with one of
         * schemeList is not loaded but handed to onScheme.
         */
        public static void showWebView(@NonNull final Activity activity, @NonNull final String url,
                                       @Nullable final GamebaseWebViewConfiguration configuration,
                                       @Nullable final GamebaseCallback onCloseListener,
                                       @Nullable final List<String> schemeList,
                                       @Nullable final GamebaseDataCallback<String> onSchemeListener) {
            GamebaseWebView.showWebView(activity, url, configuration, onCloseListener, schemeList, onSchemeListener);
        }

        /** Closes the web view that showWebView opened from this activity. */
        public static void closeWebView(@NonNull final Activity activity) {
            GamebaseWebView.closeWebView(activity);
        }

        /** Opens the URL in the device's browser. */
        public static void openWebBrowser(@NonNull final Activity activity, @NonNull final String url) {
            GamebaseWebView.openWebBrowser(activity, url);
        }

        public static void showWebPopup(@NonNull final Activity activity, @NonNull final String url) {
            GamebaseWebView.showWebPopup(activity, url);
        }
    }

    /**
     * UI 기능 클래스입니다.
     */
    public static final class UI {
        /**
         * Does nothing.
         *
         * @param activity The target activity.
         */
        public static void showTermsDialog(final Activity activity) {
        }

        /**
         * Register protocol. Does nothing.
         *
         * @param scheme The protocol scheme.
         * @param action The protocol action.
         * @param actionListener Listeners with handleAction () as response methods
         */
        public static void registerProtocol(final String scheme, final String action, @NonNull final WebProtocol actionListener) {
        }

        /**
         * Unregister protocol. Does nothing.
         *
         * @param scheme The protocol scheme.
         * @param action The protocol action.
         */
        public static void unregisterProtocol(final String scheme, final String action) {
        }
    }

    /**
     * 상점 기능 클래스입니다.
     */
    public static final class Purchase {

        /**
         * Return the currently registered store code.
         *
         * @return The currently registered store code
         */
        public static String getStoreCode() {
            // The store code lives in GamebaseSystemInfo, not in GamebasePurchase. Reads and
            // writes through this class and through system info see the same value.
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }

        /**
         * Set the store code of the market.
         * You can register the code of the store you want to authenticate with Gamebase.
         *
         * @param storeCode Store codes you register
         */
        public static void setStoreCode(final String storeCode) {
            // The value is stored as given. Nothing in this method checks it against known stores
            // or rejects null.
            GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
        }

        /**
         * Get product list.
         *
         * @param activity target activity to show dialog
         * @param listener listener for receiver who receives results of the operation
         *                 When this function is failed, you should consider the result to retry.
         */
        public static void requestItemListPurchasable(@NonNull final Activity activity,
                                                          @NonNull final GamebaseDataCallback<List<PurchasableItem>> listener) {
            // This fetches items through requestItemListPurchasable. requestItemListAtIAPConsole
            // is a separate call on GamebasePurchase that returns the same List<PurchasableItem>
            // type.
            GamebasePurchase.getInstance().requestItemListPurchasable(activity, listener);
        }
        /**
         * Get product list.
         *
         * @param activity target activity to show dialog
         * @param listener listener for receiver who receives results of the operation
         *                 When this function is failed, you should consider the result to retry.
         */
        public static void requestItemListAtIAPConsole(@NonNull final Activity activity,
                                                       @NonNull final GamebaseDataCallback<List<PurchasableItem>> listener) {
            // Same callback type as requestItemListPurchasable but a different GamebasePurchase
            // method. Callers choose the source by which of the two they call.
            GamebasePurchase.getInstance().requestItemListAtIAPConsole(activity, listener);
        }

        /**
         * Get list of not-consumed items.
         *
         * @param activity target activity to show dialog
         * @param listener listener for receiver who receives results of the operation
         */
        public static void requestItemListOfNotConsumed(@NonNull final Activity activity,
                                                        @NonNull final GamebaseDataCallback<List<PurchasableReceipt>> listener) {
            GamebasePurchase.getInstance().requestItemListOfNotConsumed(activity, listener);
        }

        /**
         * Request to purchase item.
         *
         * @param activity target activity to show dialog
         * @param productSeq Product ID
         * @param listener The responder who will receive the results of the request.
         */
        public static void requestPurchase(@NonNull final Activity activity,
                                           final long productSeq, @NonNull final GamebaseDataCallback<PurchasableReceipt> listener) {
            // The product is identified by a long sequence number, not by a store product ID
            // string.
            GamebasePurchase.getInstance().requestPurchase(activity, productSeq, listener);
        }

        /**
         * 결제 미처리 건 재시도 및 구매 내역을 복원합니다.
         * 재시도 과정에서 구매 처리시 미지급 건의 아이템은 지급됩니다.
         *
         * @param activity The Activity.
         * @param listener The listener that will be called when retry transaction has finished.
         */
        public static void requestActivatedPurchases(@NonNull final Activity activity,
                                                     @NonNull final GamebaseDataCallback<List<PurchasableReceipt>> listener) {
            GamebasePurchase.getInstance().requestActivatedPurchases(activity, listener);
        }

        public static void requestRetryTransaction(@NonNull final Activity activity,
                                                   @NonNull final GamebaseDataCallback<PurchasableRetryTransactionResult> listener) {
            // The activity is forwarded so that GamebasePurchase can show UI while retrying.
            GamebasePurchase.getInstance().requestRetryTransaction(activity, listener);
        }
    }

    /**
     * 네트워크 기능 클래스입니다.
     */
    public static final class Network {

        /**
         * Returns whether the network is connected.
         * @return Result of network connection status
         */
        public static boolean isConnected() {
            return GamebaseNetworkManager.getInstance().isConnected();
        }

        /**
         * Returns connection information of the current network.
         * @return Network connection type
         */
        public static int getType() {
            // The int type code is passed through unchanged, and getTypeName gives its readable
            // name.
            return GamebaseNetworkManager.getInstance().getType();
        }

        /**
         * Returns name information of the connection type of the current network.
         * @return Name of network connection type
         */
        public static String getTypeName() {
            return GamebaseNetworkManager.getInstance().getTypeName();
        }

        /**
         * Register an event when status of the network changes.
         * @param listener Event responder
         * @return Result of the registration
         */
        public static boolean addOnChangedStatusListener(NetworkManager.OnChangedStatusListener listener) {
            // The boolean from the network manager is returned unchanged, so callers can tell
            // whether registration took effect.
            return GamebaseNetworkManager.getInstance().registerOnChangedStatusListener(listener);
        }

        /**
         * Unregister an event when status of the network changes.
         * @param listener Event responder
         * @return Result of the unregistration
         */
        public static boolean removeOnChangedStatusListener(NetworkManager.OnChangedStatusListener listener) {
            // The boolean from the network manager is returned unchanged, so callers can tell
            // whether the listener was removed.
            return GamebaseNetworkManager.getInstance().unregisterOnChangedStatusListener(listener);
        }
    }

    /**
     * 푸시 기능 클래스입니다.
     */
    public static final class Push {
        /**
         * Register for push.
         *
         * @param activity target activity to be used for the API in Gamebase
         * @param configuration Push data for push
         * @param listener Listener instance to receive the push result
         */
        public static void registerPush(@NonNull final Activity activity, @NonNull final PushConfiguration configuration, @NonNull final GamebaseCallback listener) {
            // Both the configuration and the listener are forwarded unchanged to the GamebasePush
            // singleton.
            GamebasePush.getInstance().registerPush(activity, configuration, listener);
        }

        /**
         * Get push status.
         *
         * @param activity target activity to be used for the API in Gamebase
         * @param listener Listener instance to receive the push result
         */
        public static void queryPush(@NonNull final Activity activity, @NonNull final GamebaseDataCallback<PushConfiguration> listener) {
            // The result arrives as a PushConfiguration, the same type that registerPush accepts.
            GamebasePush.getInstance().queryPush(activity, listener);
        }
    }

    /**
     * 유틸 기능 클래스입니다.
     */
    public static final class Util {

        /**
         * Show a toast.
         *
         * @param context Context to show Toast
         * @param message A message to display in Toast
         * @param duration Time that Toast remains visible
         */
        public static void showToast(@NonNull final Context context, @NonNull final String message, final int duration) {
            // The duration int is handed to SimpleToast as is. Nothing here limits its range.
            SimpleToast.showToast(context, message, duration);
        }

        /**
         * Show a dialog message with a 'Confirm' button.
         *
         * @param context Context to show Dialog
         * @param title The title of dialog
         * @param message The message of dialog
         */
        public static void showAlertDialog(@NonNull final Context context, @NonNull final String title, @NonNull final String message) {
            // This short form takes only a title and message. The full overload below controls the
            // buttons, the listeners and whether the dialog can be cancelled.
            SimpleAlertDialog.show(context, title, message);
        }

        /**
         * Show a dialog message which have two response buttons.
         *
         * @param context A Context of activity to show the dialog.
         * @param title The title of the dialog
         * @param message A message to display in Dialog
         * @param positiveButtonText A message of positive button.
         * @param positiveListener A responder when positive button is pressed.
         * @param negativeButtonText A message of negative button.
         * @param negativeListener A responder when negative button is pressed.
         * @param dismissListener A responder when dialog is cancelled.
         * @param cancelable a flag to define whether the dialog can be cancelled or not.
         *                   <ul>
         *                        <li><strong>true</strong> The dialog can be cancelled.</li>
         *                        <li><strong>false</strong> The dialog can not be cancelled.</li>
         *                   </ul>
         */
        public static void showAlertDialog(@NonNull final Context context,
                                           @NonNull final String title, @NonNull final String message,
                                           @Nullable final String positiveButtonText,
                                           @Nullable final DialogInterface.OnClickListener positiveListener,
                                           @Nullable final String negativeButtonText,
                                           @Nullable final DialogInterface.OnClickListener negativeListener,
                                           @Nullable final DialogInterface.OnCancelListener dismissListener,
                                           final boolean cancelable) {
            // All nine arguments go to SimpleAlertDialog in the order declared. The button texts
            // and listeners may be null.
            SimpleAlertDialog.show(context, title, message,
                    positiveButtonText, positiveListener, negativeButtonText, negativeListener, dismissListener, cancelable);
        }

        /**
         * Shows a dialog with an 'OK' button that cannot be cancelled.
         */
        public static void showAlert(@NonNull final Context context, @NonNull final String title, @NonNull final String message) {
            showAlert(context, title, message, null);
        }

        /**
         * Shows a dialog with an 'OK' button that cannot be cancelled; the listener hears the button.
         */
        public static void showAlert(@NonNull final Context context, @NonNull final String title, @NonNull final String message,
                                     @Nullable final DialogInterface.OnClickListener listener) {
            SimpleAlertDialog.show(context, title, message,
                    com.pridalio.android.gamebase.base.Utility.getResourceString(context.getApplicationContext(),
                            "gamebase_alert_dialog_positive_button"),
                    listener, false);
        }

        /**
         * Requests for permissions needed by your app for Android Marshmallow.
         *
         * @param context A Context of activity which you want to request for permissions
         * @param requestPermissions The list of permissions you want to request
         * @param callback A callback to indicate result of user about permissions
         */
        public static void requestPermissions(@NonNull final Context context,
                                              @NonNull final List<String> requestPermissions,
                                              @Nullable final PermissionsUtil.RequestPermissionCallback callback) {
            // The callback may be null. The request is still made, but no result is reported back.
            PermissionsUtil.requestPermissions(context, requestPermissions, callback);
        }

        /**
         * Check permissions needed by your app for Android Marshmallow.
         *
         * @param context A Context of an activity which you want to check for permissions
         * @param checkPermissions The list of permissions you want to check
         * @return A result to indicate whether the permissions are granted or not. If all of them are granted,
         *         it returns true.
         */
        public static boolean checkPermissions(@NonNull final Context context,
                                               @NonNull final List<String> checkPermissions) {
            // Per the doc above, this is true only when every listed permission is granted.
            return PermissionsUtil.checkPermissions(context, checkPermissions);
        }

    }

    /**
     * 게임 지표 전송 기능 클래스입니다.
     */
    public static final class Analytics {
        /** Sends the player's level, channel, character and class to Gamebase. */
        public static void setGameUserData(@NonNull final GameUserData gameUserData) {
            GamebaseAnalytics.getInstance().setGameUserData(gameUserData);
        }

        /** Sends a level-up to Gamebase. */
        public static void traceLevelUp(@NonNull final LevelUpData levelUpData) {
            GamebaseAnalytics.getInstance().traceLevelUp(levelUpData);
        }
    }

    /**
     * 고객센터 기능 클래스입니다.
     */
    public static final class Contact {
        /** Opens the customer center page (the launching's CS URL) in the web view; the listener hears it close. */
        public static void openContact(@NonNull final Activity activity, @Nullable final GamebaseCallback listener) {
            GamebaseWebView.openContact(activity, listener);
        }
    }
}
