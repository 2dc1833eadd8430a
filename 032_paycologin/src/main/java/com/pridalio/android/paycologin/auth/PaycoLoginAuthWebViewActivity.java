/*
 * Runs a sign-in or terms-agreement web flow and returns its outcome as an activity result.
 * onCreate builds the target URL and a random state value, then opens the page in a Custom Tab
 * when one is usable and otherwise in an embedded WebView. Both paths finish in the same handlers:
 * Custom Tab redirects come back through onNewIntent, and WebView redirects are caught in
 * shouldOverrideUrlLoading. customTabsLaunchStatus and authState are saved across recreation so a
 * returning callback can still be matched. On phone-verification pages the activity also asks for
 * phone and SMS permissions, reads incoming SMS codes, and injects phone numbers and codes into
 * the page through JavaScript.
 */
package com.pridalio.android.paycologin.auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import com.pridalio.android.paycologin.Errors;
import com.pridalio.android.paycologin.LangType;
import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.env.UrlMakeHelper;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.user.ProvisionTokenInfo;
import com.pridalio.android.paycologin.util.AppInfoUtils;
import com.pridalio.android.paycologin.util.AuthLocaleUtils;
import com.pridalio.android.paycologin.util.AuthStateUtils;
import com.pridalio.android.paycologin.util.JavascriptInvoker;
import com.pridalio.android.paycologin.util.NetworkStateUtils;
import com.pridalio.android.paycologin.util.PaycoLoginUtils;
import com.pridalio.android.paycologin.util.PermissionUtils;
import com.pridalio.android.paycologin.util.PhoneNumberUtils;
import com.pridalio.android.paycologin.util.StringUtils;
import com.pridalio.android.paycologin.util.UrlSchemeUtils;
import com.pridalio.android.paycologin.util.Version;
import com.pridalio.android.paycologin.widget.JsAlert;
import com.pridalio.android.paycologin.widget.PaycoLoginAlertDialogBuilder;
import com.pridalio.android.paycologin.widget.TitleMenuView;

import java.util.Locale;

/**
 *
 * Activity to show to import web page {@link PaycoLoginAuthWebViewActivity}
 *
 */
public class PaycoLoginAuthWebViewActivity extends AuthBaseActivity {

    private static final String TAG = PaycoLoginAuthWebViewActivity.class.getSimpleName();
    /**
     * Base for this activity's permission request codes. onRequestPermissionsResult masks incoming
     * codes against it to recognise its own requests.
     */
    private static final int BASE_REQUEST_CODE = 0xA443000;
    private static final int READ_PHONE_NUMBER = BASE_REQUEST_CODE + 1;
    /**
     * Used only inside the combined OR request in onPageStarted, never as a request on its own.
     */
    private static final int RECEIVE_SMS = BASE_REQUEST_CODE + 2;

    private WebView webView = null;
    private TitleMenuView titleMenuView;
    private String url = "";
    private AuthActionType authActionType = null;
    /**
     * Regenerated on every onCreate, and overwritten by the saved value when a Custom Tab was open
     * across recreation.
     */
    private String authState = "";
    private ProvisionTokenInfo provisionTokenInfo = null;
    /**
     * Read by the delayed check posted in onResume to tell a closed tab apart from one that
     * delivered a callback.
     */
    private boolean isOnNewIntentCalled = false;
    /**
     * Moves DEFAULT to LAUNCHED when the tab starts, LAUNCHED to LAUNCH_FINISHED in
     * onActivityResult, and back to DEFAULT when a callback arrives.
     */
    private CustomTabsLaunchStatus customTabsLaunchStatus = CustomTabsLaunchStatus.DEFAULT;
    private final int CUSTOM_TABS_REQ_CODE = 0x21A;

    /**
     * Assigned only for LOGIN in makeInfos, so it stays 0 during a service agreement.
     */
    private int failResponseCode = 0;

    private LangType langType = LangType.KOREAN;
    /**
     * True while a permission dialog is pending. onPageStarted then skips new requests until
     * onRequestPermissionsResult clears it.
     */
    private boolean mIsWaitingPermissionRequest = false;
    @Nullable
    private String mPhoneNumberJsCallback;

    /**
     * Most recently shown JavaScript dialog, kept so onDestroy can dismiss it.
     */
    private JsAlert mJsAlert;

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // ActivityLifecycle
        // onConfigurationChanged
        // onSaveInstanceState
        // onDestroy
        // onCreate
        // onStart
        outState.putSerializable("bund_ct_k", customTabsLaunchStatus);
        // authState is stored only once a tab has been launched, so a recreated activity reuses it
        // in onCreate instead of launching a fresh tab with a new state.
        if (customTabsLaunchStatus == CustomTabsLaunchStatus.LAUNCHED
                || customTabsLaunchStatus == CustomTabsLaunchStatus.LAUNCH_FINISHED) {
            outState.putString("bund_as_k", authState);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // ActivityLifecycle
        // onConfigurationChanged
        // onSaveInstanceState
        // onDestroy
        // onCreate
        // onStart
        // onRestoreInstanceState
        try {
            // If reading the value throws, the status keeps its default of DEFAULT.
            customTabsLaunchStatus = (CustomTabsLaunchStatus) savedInstanceState.getSerializable("bund_ct_k");
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Set before validation, so even a malformed callback stops onResume's delayed close.
        isOnNewIntentCalled = true;
        Uri uri = intent.getData();
        if (uri == null) {
            showWebViewError(0);
            return;
        }
        // Only a "paycoauth" host is accepted; its path decides whether this is a login or terms
        // callback.
        CustomTabsCallbackType callbackType = getCustomTabsCallbackType(uri);
        if (callbackType == null) {
            showWebViewError(0);
            return;
        }
        switch (callbackType) {
            case LOGIN:
                // The status is reset before handling, so onResume's delayed check cannot finish
                // the activity in the middle of the token exchange.
                customTabsLaunchStatus = CustomTabsLaunchStatus.DEFAULT;
                handleWebViewLogin(uri);
                break;
            case TERMS:
                customTabsLaunchStatus = CustomTabsLaunchStatus.DEFAULT;
                handleTermsAgreed(uri);
                break;
            default:
                // do nothing
                break;
        }

    }

    @Nullable
    private CustomTabsCallbackType getCustomTabsCallbackType(@NonNull Uri uri) {
        String host = uri.getHost();
        // A null result makes onNewIntent show the error dialog.
        if (!"paycoauth".equals(host)) {
            return null;
        }
        String path = uri.getPath();
        return CustomTabsCallbackType.findCallbackTypeByPath(this, path);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize for lang
        langType = PaycoLoginConfig.getLangType();

        setContentView(R.layout.com_pridalio_android_paycologin_auth_webview);

        titleMenuView = findViewById(R.id.com_pridalio_android_paycologin_title_menu_view);

        Intent intent = getIntent();
        authActionType = (AuthActionType) intent.getSerializableExtra("authActionType");
        CustomTabsLaunchStatus.initializeUsableStatus(this);

        // Order matters: makeInfos sets url and authState, and initView creates the WebView that
        // the fallback loadUrl calls below depend on.
        attachEvents();
        makeInfos(authActionType);
        initView();

        if (CustomTabsLaunchStatus.isCustomTabsUsable(this)) {
            // A saved state means the tab was already launched before recreation. The state is
            // kept and no second tab is opened, because the result will arrive through
            // onNewIntent.
            String savedAuthState = savedInstanceState != null ? savedInstanceState.getString("bund_as_k") : null;
            if (savedAuthState != null) {
                authState = savedAuthState;
            } else {
                launchCustomTabsWebView();
            }
        } else {
            webView.loadUrl(url);
        }
    }

    private void initView() {
        webView = findViewById(R.id.com_pridalio_android_paycologin_auth_webview);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.setWebChromeClient(new AuthWebViewChromeClient());
        // JavaScript must be enabled because the pages run alerts and receive injected calls such
        // as fillSmsInfo.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        if (PaycoLoginConfig.isDebugEnable()) {
            // Remote debugging of WebView contents is turned on only when the configuration's
            // debug flag is set.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The user agent gains an SDK name and version marker alongside the WebView's own value.
        String userAgent = AppInfoUtils.getUserAgentString(webView, "PAYCOLOGINSDK", "1.5.17");
        webView.getSettings().setUserAgentString(userAgent);
    }

    private void launchCustomTabsWebView() {
        Logger.d(TAG, "launchCustomTabsWebView : " + url);
        if (url == null) {
            Logger.e(TAG, "url null");
            showWebViewError(0);
            return;
        }

        String targetPackageName = CustomTabsLaunchStatus.getCustomTabsTargetPackageName(this);
        // With no Custom Tabs package available, the same URL loads in the embedded WebView.
        if (targetPackageName == null) {
            webView.loadUrl(url);
            return;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        final CustomTabsIntent intent = builder.build();
        // Pinning the package makes the chosen Custom Tabs browser open the URL.
        intent.intent.setPackage(targetPackageName);
        intent.intent.setData(Uri.parse(url));

        // The status is set before starting, so an onSaveInstanceState during the launch already
        // stores authState.
        customTabsLaunchStatus = CustomTabsLaunchStatus.LAUNCHED;
        // Starting for a result makes onActivityResult fire when the tab closes, whether or not a
        // redirect came back.
        startActivityForResult(intent.intent, CUSTOM_TABS_REQ_CODE, intent.startAnimationBundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CUSTOM_TABS_REQ_CODE) {
            // Together with onResume's delayed check, this closes the activity when the tab is
            // dismissed without a callback.
            customTabsLaunchStatus = CustomTabsLaunchStatus.LAUNCH_FINISHED;
        }
    }

    /**
     * Checks run in order: server error, state match, then presence of the code. Each failure
     * emits a fail result with its own error constant. On success the trimmed code and extra info
     * go to getUserTokenInfos with failResponseCode as the fallback result.
     */
    private void handleWebViewLogin(@NonNull Uri uri) {
        String error = uri.getQueryParameter("error");
        if (error != null) {
            String description = uri.getQueryParameter("error_description");
            Logger.e(TAG, description != null ? description : "Failed to get authorization code");
            // An error parameter wins even when state and code are also present.
            emitFail(failResponseCode, Errors.E127);
            return;
        }

        String state = uri.getQueryParameter("state");
        // authState is generated in onCreate and kept across recreation while a Custom Tab is
        // open, so only a callback answering the request built for this flow passes.
        if (StringUtils.isBlank(state) || !state.equals(authState)) {
            Logger.e(TAG, "AuthState does not match.");
            emitFail(failResponseCode, Errors.E128);
            return;
        }

        String code = uri.getQueryParameter("code");
        if (StringUtils.isBlank(code)) {
            Logger.e(TAG, "AuthWebView response code not found:url=" + url);
            emitFail(failResponseCode, Errors.E129);
            return;
        }

        String extraInfo = uri.getQueryParameter("serviceExtra");
        // A blank value is replaced with "" so the trim on the next call never meets null.
        if (StringUtils.isBlank(extraInfo)) {
            extraInfo = "";
        }
        getUserTokenInfos(code.trim(), extraInfo.trim(), failResponseCode, -1);
    }

    private void handleTermsAgreed(@NonNull Uri uri) {
        String extraInfo = uri.getQueryParameter("serviceExtra");
        if (StringUtils.isNotBlank(extraInfo)) {
            // Existing extra info is replaced only when the callback carries a non-blank value.
            provisionTokenInfo.setExtraInfo(extraInfo);
        }
        Intent intent = new Intent();
        intent.putExtra("provisionTokenInfo", provisionTokenInfo);
        // The activity finishes immediately, returning the possibly updated provisionTokenInfo
        // under the agreement-success code.
        setResult(AuthCallbackResultCodeOffset.AGREEMENT_SUCCESS.toResultCode(), intent);
        finish();
    }

    private class AuthWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any main load error shows the error dialog with result code 0.
            showWebViewError(0);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (view == null || url == null) {
                return;
            }

            // This avoids stacking a second permission dialog while the first is unanswered.
            if (mIsWaitingPermissionRequest) {
                return;
            }

            PermissionUtils.Request request = null;

            if (endsWithUrl(url, "/joinMobileIdForPay.nhn")) {
                // payco id agreement
                String permission = PermissionUtils.getPhoneNumberPermission(getApplicationContext());
                request = new PermissionUtils.Request(READ_PHONE_NUMBER, permission);
            } else if (endsWithUrl(url, "/certificate/mobile/certify.nhn")
                    || endsWithUrl(url, "/joinMobile.nhn")
                    || endsWithUrl(url, "/phoneOwnerFindPwd.nhn")
                    || endsWithUrl(url, "/certificate/phoneOwner/certifyPreprocess.nhn")
            ) {
                String permission;
                // certify phone number
                permission = PermissionUtils.getPhoneNumberPermission(getApplicationContext());
                // Both permissions go in one dialog under a combined code;
                // onRequestPermissionsResult still recognises the phone-number part of it.
                request = new PermissionUtils.Request(
                        // Receive both requests at the same time after a single inquiry
                        READ_PHONE_NUMBER | RECEIVE_SMS,
                        permission,
                        Manifest.permission.RECEIVE_SMS
                );
            }

            if(request != null) {
                boolean isRequestPermission = PermissionUtils.requestPermissionsIfPermissionsAbsent(
                        PaycoLoginAuthWebViewActivity.this,
                        request
                );
                if (isRequestPermission) {
                    // The flag is set only when the helper reports that it actually asked.
                    mIsWaitingPermissionRequest = true;
                }
            }
        }

        private boolean endsWithUrl(@NonNull String url, @NonNull String suffix) {
            String paramUriPath = Uri.parse(url).getEncodedPath();
            return suffix.equals(paramUriPath);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // History is cleared before the title updates, so pages marked isBackButton=false
            // cannot be returned to with back navigation.
            clearWebViewHistory(view, url);

            if (StringUtils.isNotBlank(view.getTitle())) {
                displayTitle(view.getTitle());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                view.loadUrl(null);
                return false;
            }

            // about:blank is left to the WebView's default handling.
            if (url.startsWith("about:blank")) {
                return false;
            }

            // Order of checks: intent and market schemes first, then the login redirect, the terms
            // redirect, and the SMS-info pseudo-URLs. Any other URL is loaded in this same
            // WebView. Returning true stops the WebView from loading the original request itself.
            if (UrlSchemeUtils.isIntentOrMarketScheme(url)) {
                UrlSchemeUtils.handlingIntentOrMarketScheme(view, url);
            } else if (url.startsWith(PaycoLoginConfig.getAuthRedirectUri())) {
                Uri uri = Uri.parse(url);
                // A WebView redirect uses the same handler as a Custom Tab callback, so state
                // validation is identical on both paths.
                handleWebViewLogin(uri);
            } else if (url.startsWith(PaycoLoginConfig.getTermsRedirectUri())) {
                Uri uri = Uri.parse(url);
                handleTermsAgreed(uri);
            } else if (url.startsWith(PaycoLoginConstants.AUTH_SMS_INFO_BY_PHONE_NUMBER)
                    || url.startsWith(PaycoLoginConstants.AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER)) {
                callJsByPaycoAuth(url);
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }

    private class AuthWebViewChromeClient extends WebChromeClient {

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.d(TAG, "Show javascript alert: " + message);
            // Returning true means the page waits until the shown dialog completes the JsResult.
            mJsAlert = JsAlert.showCheckAlert(view, message, langType, result);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Logger.d(TAG, "Show javascript confirm alert: " + message);
            mJsAlert = JsAlert.showConfirmAlert(view, message, langType, result);
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            displayTitle(title);
            super.onReceivedTitle(view, title);
        }
    }

    private void attachEvents() {
        titleMenuView.setTitleClickListener(new TitleMenuView.TitleClickListener() {
            @Override
            public void onTitleClicked(TitleMenuView.TitleEventType type) {
                // Only the left title button is handled; other title events are ignored.
                if (TitleMenuView.TitleEventType.LEFT.equals(type)) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SMS receiver is live only while the activity is resumed, and onPause unregisters it.
        registerReceiver(phoneSmsNotiReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        // Close the activity when custom tabs finished without a callback arriving through onNewIntent()
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Example: the user closes the tab with back. onActivityResult sets LAUNCH_FINISHED,
            // no onNewIntent follows, and 100 ms after resuming the activity finishes without
            // setting a result here.
            if (!isOnNewIntentCalled && customTabsLaunchStatus == CustomTabsLaunchStatus.LAUNCH_FINISHED) {
                finish();
            }
        }, 100);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(phoneSmsNotiReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mJsAlert != null) {
            mJsAlert.dismiss();
            mJsAlert = null;
        }
    }

    private void displayTitle(String title) {
        // When the page title equals the localised error-page text, the configured app name is
        // shown instead.
        if (AuthLocaleUtils.getStringLocaleLang(PaycoLoginAuthWebViewActivity.this, langType, R.string.com_pridalio_android_paycologin_webview_error).equals(title.trim()) == true) {
            titleMenuView.setCenterTitle(PaycoLoginConfig.getAppName());
        } else {
            titleMenuView.setCenterTitle(title.trim());
        }
    }

    private void makeInfos(@Nullable AuthActionType authActionType) {

        // The state is generated before the null check, so it exists even when the flow aborts
        // with an error.
        authState = AuthStateUtils.generateAuthState();
        if (authActionType == null) {
            showWebViewError(0);
            return;
        }
        switch (authActionType) {
            // The login URL carries provider code, client id, redirect URI, language and state. An
            // sdkVersion parameter that depends on the environment type is then appended.
            case LOGIN: {
                Uri.Builder authLoginUrl = UrlManager
                        .getAuthLoginUrl(PaycoLoginConfig.getServiceProviderCode(),
                                PaycoLoginConfig.getClientId(),
                                PaycoLoginConfig.getAuthRedirectUri(),
                                "Y",
                                langType.getServerCode(),
                                authState)
                        .buildUpon();
                authLoginUrl.appendQueryParameter(
                                "sdkVersion",
                                Version.makeVersionAppendingByEnvType(
                                        "1.5.17",
                                        PaycoLoginConfig.getEnvType()));
                url = authLoginUrl.build().toString();
                failResponseCode = AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode();
            }
            break;
            case SERVICE_AGREEMENT: {
                // The token info read here is the same object handleTermsAgreed later updates and
                // returns.
                provisionTokenInfo = (ProvisionTokenInfo) getIntent().getSerializableExtra("provisionTokenInfo");

                url = UrlMakeHelper.getTermsUrl(provisionTokenInfo, langType.getServerCode());
            }
            break;
        }
        return;
    }

    private void showWebViewError(final int resCode) {
        // No dialog is built for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        findViewById(R.id.com_pridalio_android_paycologin_auth_webview_empty).setVisibility(View.VISIBLE);
        int errorMsg = R.string.com_pridalio_android_paycologin_webview_error_msg;
        // The network-unavailable text replaces the generic message when there is no data
        // connection.
        if (!NetworkStateUtils.isDataConnected(this)) {
            errorMsg = R.string.com_pridalio_android_paycologin_network_state_not_available;
        }

        new PaycoLoginAlertDialogBuilder(this)
                .setMessage(AuthLocaleUtils.getStringLocaleLang(PaycoLoginAuthWebViewActivity.this, langType, errorMsg))
                .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(PaycoLoginAuthWebViewActivity.this, langType, R.string.com_pridalio_android_paycologin_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Confirming emits a cancel with resCode, which is 0 at every call
                                // site shown.
                                emitCancel(resCode);
                            }
                        })
                .create()
                .show();
    }


    // Clears the history when the loaded page asks for no back navigation (isBackButton=false)
    private void clearWebViewHistory(WebView view, String url) {
        String back = null;
        try {
            Uri uri = Uri.parse(url);
            back = uri.getQueryParameter("isBackButton");
        } catch (Exception e) {
            String errorMessage = e.getMessage() + "|| Error URL=" + url;
            Logger.e(TAG, errorMessage, e);
        }

        // Example: "?isBackButton= FALSE" trims and compares ignoring case, so history is cleared.
        // A missing parameter or a parse failure leaves history untouched.
        if (back != null && back.trim().equalsIgnoreCase("false")) {
            view.clearHistory();
        }
    }

    private final BroadcastReceiver phoneSmsNotiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkPhoneSms(intent);
        }

    };

    private void checkPhoneSms(Intent intent) {
        if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            StringBuilder smsMsg = new StringBuilder();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Without PDUs there is nothing to parse, so the broadcast is ignored.
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                if (pdusObj == null) {
                    return;
                }
                SmsMessage[] messages = new SmsMessage[pdusObj.length];
                for (int i = 0; i < pdusObj.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                }
                // smsMsg accumulates across message parts, so each check sees the text received so
                // far. For a two-part SMS it runs with part one, then with parts one and two.
                for (SmsMessage smsMessage : messages) {
                    smsMsg.append(smsMessage.getMessageBody().trim());
                    String from = smsMessage.getDisplayOriginatingAddress().trim();
                    checkAuthMobileNumber(smsMsg.toString(), from);
                }
            }
        }
    }

    private void checkAuthMobileNumber(String msg, String from) {
        if (StringUtils.isNotBlank(msg)) {
            // 받은 인증 메시지 내용에 [PAYCO]가 있을 경우에만 처리함
            if (msg.contains("[PAYCO]")) {
                // The code is the text inside the last bracket pair. Example: "[marker] code
                // [482913]" gives start and end around "482913". For "a]b[" start is 4 and end is
                // 1, so the method returns.
                int start = msg.lastIndexOf("[") + 1;
                int end = msg.lastIndexOf("]");
                if (end < start) {
                    return;
                }
                String result = msg.substring(start, end);

                if (PaycoLoginUtils.checkPhoneSmsAuthNumber(result)) {
                    // The code is used only when the sender matches this fixed number exactly.
                    if (from.equals("15550100")) {
                        callJsBySmsAuthNumber(result);
                    }
                }
            }
        }
    }

    private void callJsBySmsAuthNumber(String result) {
        // Calls the page's fillSmsInfo with "0" and the extracted code.
        webView.loadUrl(String.format("javascript:fillSmsInfo(\"0\", \"%1$s\");", result));
    }

    private void callJsByPaycoAuth(String url) {
        Uri uri = Uri.parse(url);

        // Only URLs with the phone-number host do anything here; URLs with other hosts fall
        // through with no effect.
        if (PaycoLoginConstants.AUTH_SMS_INFO_BY_PHONE_NUMBER_HOST.equals(uri.getHost())) {
            mPhoneNumberJsCallback = uri.getQueryParameter(PaycoLoginConstants.AUTH_SMS_INFO_CALLBACK_KEY);
            String permission = PermissionUtils.getPhoneNumberPermission(getApplicationContext());
            // If permission is missing, the callback name is still stored and used after a grant
            // in onRequestPermissionsResult.
            if (PermissionUtils.hasPermission(this, permission)) {
                callJsByFillMobileNumber();
            }
        }
    }

    private void callJsByFillMobileNumber() {
        if (mPhoneNumberJsCallback == null) {
            Logger.e(TAG, "Not found javascript callback for filling phone number");
            return;
        }
        String phoneNumber = AppInfoUtils.getValidMobileNumber();
        if (StringUtils.isNotBlank(phoneNumber)) {
            // The device number is formatted with Korea's calling code before it is passed to the
            // stored callback.
            String countryCode = PhoneNumberUtils.withCountryCallingCode(Locale.KOREA, phoneNumber);
            JavascriptInvoker.invoke(webView, mPhoneNumberJsCallback, "0", countryCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Doesn't matter whether allowed or not
        if ((requestCode & BASE_REQUEST_CODE) != BASE_REQUEST_CODE) {
            return;
        }

        // Cleared whether or not the user granted, so later pages can ask again.
        mIsWaitingPermissionRequest = false;
        // Addition binds tighter than &, so this masks with base+1. The phone-only code and the
        // combined code both yield base+1; base+2 alone would yield base.
        boolean isReadPhoneNumber = (requestCode & BASE_REQUEST_CODE + 1) == READ_PHONE_NUMBER;

        if (isReadPhoneNumber) {
            String permission = PermissionUtils.getPhoneNumberPermission(getApplicationContext());
            for (int i = 0; i < permissions.length; ++i) {
                // The number is filled only when the phone-number permission itself was granted; a
                // granted SMS permission alone does nothing here.
                if (permissions[i].equals(permission)
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callJsByFillMobileNumber();
                }
            }
        }
    }
}
