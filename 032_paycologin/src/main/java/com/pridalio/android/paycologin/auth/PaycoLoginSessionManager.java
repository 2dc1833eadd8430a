/*
 * Runs the client side of a login flow. It first tries a one-time login action offered by an
 * installed companion app, falls back to a web-view login, and then turns each forwarded activity
 * result into a token exchange through MemberApi or a listener callback. login must run first,
 * because it stores the OnLoginListener that every later outcome reaches. The host Activity must
 * then pass its onActivityResult calls here, where request codes route results to the login,
 * one-time or terms-agreement branch. The one-time path validates the returned extras, asks
 * whether the client is third-party and exchanges the code for a token. A "430" return code
 * detours through a terms-agreement web view whose result triggers a second exchange. Login state
 * lives in the PaycoLoginInstance singleton, and a shared processing dialog is shown when an
 * exchange starts and hidden on each exit path.
 */
package com.pridalio.android.paycologin.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.paycologin.EnvType;
import com.pridalio.android.paycologin.Errors;
import com.pridalio.android.paycologin.OnLoginListener;
import com.pridalio.android.paycologin.OnLogoutListener;
import com.pridalio.android.paycologin.OnMemberProfileListener;
import com.pridalio.android.paycologin.PaycoLoginError;
import com.pridalio.android.paycologin.PaycoLoginExtraResult;
import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.api.MemberApi;
import com.pridalio.android.paycologin.api.task.MemberProfileTask;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.provider.ThirdPartyInfo;
import com.pridalio.android.paycologin.model.user.ProvisionTokenInfo;
import com.pridalio.android.paycologin.model.user.Token;
import com.pridalio.android.paycologin.model.user.TokenResponse;
import com.pridalio.android.paycologin.util.AidUtils;
import com.pridalio.android.paycologin.util.AppInfoUtils;
import com.pridalio.android.paycologin.util.AuthLocaleUtils;
import com.pridalio.android.paycologin.util.JsonUtils;
import com.pridalio.android.paycologin.util.PaycoLoginLoggerUtils;
import com.pridalio.android.paycologin.util.PaycoLoginUtils;
import com.pridalio.android.paycologin.util.ProgressDialogHelper;
import com.pridalio.android.paycologin.util.StringUtils;
import com.pridalio.android.paycologin.util.UiThreadHelper;
import com.pridalio.android.paycologin.widget.PaycoLoginAlertDialogBuilder;

import java.io.IOException;

import org.json.JSONObject;

public class PaycoLoginSessionManager {
    private static final String TAG = PaycoLoginSessionManager.class.getSimpleName();
    /**
     * Intent extra key that the companion app fills with its own environment name when it reports
     * an environment mismatch.
     */
    private static final String PAYCO_ID_ENV_TYPE_KEY = "paycoIdEnvType";
    /**
     * Intent extra key used to send this SDK's configured environment to the companion app, so the
     * app can compare the two.
     */
    private static final String PAYCO_LOGIN_ENV_TYPE_KEY = "paycoLoginEnvType";
    /**
     * Created in the constructor, so it is never null on a constructed manager. Its
     * onLoginListener is set by login and read by every success, cancel and fail path.
     */
    public PaycoLoginSessionStatusCallback paycoLoginSessionStatusCallback; // 인증 콜백 등록

    public PaycoLoginSessionManager() {
        paycoLoginSessionStatusCallback = new PaycoLoginSessionStatusCallback();
    }

    /**
     * SDK 로그인 수행
     *
     * @param activity
     * @param onLoginListener
     */
    public void login(Activity activity, OnLoginListener onLoginListener) {
        // This check only logs when an argument is null. Execution continues with the listener
        // stored as given.
        initCheckParams(activity, onLoginListener);
        // 인증요청 루틴.
        paycoLoginSessionStatusCallback.onLoginListener = onLoginListener;
        // Any exception while probing for or launching the companion app is logged, and control
        // drops through to the web-view login below.
        try {
            // PAYCO 앱의 일회성 로그인 액션 존재 여부 확인
            if (AppInfoUtils.isExistIntentFilter(activity, "com.nhnent.payapp.action.AUTH_LOGIN")) {
                // Carries the client identity, package, app name, SDK version, language and
                // environment. The companion app echoes some of these back, and
                // hasLoginResultParametersError checks them.
                Intent intent = new Intent();
                intent.putExtra("serviceProviderCode", PaycoLoginConfig.getServiceProviderCode());
                intent.putExtra("clientId", PaycoLoginConfig.getClientId());
                intent.putExtra("clientPackageName", AppInfoUtils.getCurrentAppPackageName());
                intent.putExtra("appName", PaycoLoginConfig.getAppName());
                intent.putExtra("paycoLoginSdkVersion", "1.5.17");
                intent.putExtra("langCode", PaycoLoginConfig.getLangType().getCode());
                EnvType envType = PaycoLoginConfig.getEnvType();
                intent.putExtra(PAYCO_LOGIN_ENV_TYPE_KEY, envType.name());

                intent.setPackage("com.nhnent.payapp");
                intent.setAction("com.nhnent.payapp.action.AUTH_LOGIN");
                // Brings an existing instance of the target activity to the front instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The ONETIME request code routes the result to the one-time branch of
                // onActivityResult.
                activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.ONETIME.toRequestCode());
                return;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        // 앱 설치 안된 경우 기존 인증실행
        PaycoLoginNavigator.goWebViewLogin(activity);
    }

    /**
     * SDK 로그아웃 수행
     *
     * @param onLogoutListener onLogoutListener
     */
    public void logout(OnLogoutListener onLogoutListener) {
        // A null listener means no logout runs at all; the error is only logged.
        if (onLogoutListener == null) {
            Logger.e(TAG, "OnLogoutListener can't be null");
            return;
        }
        PaycoLoginInstance.getInstance().doLogoutByApi(onLogoutListener);
    }

    /**
     * Access token을 리턴, 로그인 된 상태여야 값 리턴 가능
     */
    public String getAccessToken() {
        // Empty string, not null, when no session is active, so callers can test with isEmpty.
        String accessToken = "";
        if (PaycoLoginInstance.getInstance().isLogin()) {
            accessToken = PaycoLoginInstance.getInstance().getAccessToken();
        }
        return accessToken;
    }

    /**
     * 로그인 된 계정의 id를 리턴 (로그아웃 후에는 빈 문자열)
     */
    public String getLoginId() {
        // Returns the stored id with no login check; per the existing doc, it is empty after
        // logout.
        return PaycoLoginInstance.getInstance().getId();
    }

    /**
     * 회원 정보를 리턴
     *
     * @param clientId                  clientId
     * @param accessToken               accessToken
     * @param onMemberProfileListener - Callback listener
     */
    public void getMemberProfile(@NonNull final String clientId, @Nullable final String accessToken,
            @NonNull final OnMemberProfileListener onMemberProfileListener) {
        // Passes the API gateway base URL as the task argument. The outcome is delivered only
        // through onMemberProfileListener, and nothing is returned here.
        new MemberProfileTask(clientId, accessToken, onMemberProfileListener)
                .execute(UrlManager.getApiGatewayBaseUrl());
    }

    /**
     * Only logs problems and never throws or reports them back. When the listener is null, the
     * return skips the activity check.
     */
    private void initCheckParams(Activity activity, OnLoginListener onLoginListener) {
        if (onLoginListener == null) {
            // OnLoginListener 파라미터가 null인 경우 에러 처리
            Logger.e(TAG, "OnLoginListener can't be null.");
            return;
        }
        if (activity == null) {
            // Context 가 null인 경우 에러 처리
            Logger.e(TAG, "You must initialize the PaycoIdManager instance with you current Activity");
        }
    }

    /**
     * Activity 에 onActivityResult 이벤트가 발생될때 해당 API를 추가하여 인증 처리 수행
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public boolean onActivityResult(@NonNull final Activity activity, int requestCode, int resultCode,
            @Nullable Intent data) {
        // Every path, including an unmatched request code, an unhandled result code and a caught
        // exception, returns true. The return value therefore does not tell the caller whether the
        // result was handled.
        try {
            Logger.i(TAG, "PaycoLoginSessionManager onActivityResult():requestCode="
                          + requestCode
                          + "|resultCode="
                          + resultCode);
            // 세션연결 or 인증확인
            if (requestCode == AuthCallbackRequestCodeOffset.LOGIN.toRequestCode()
                || requestCode == AuthCallbackRequestCodeOffset.LOGIN.getOldRequestCode()) {
                // LOGIN is the request code of the web-view login. Cancel and success go straight
                // to the listener, and failure is reported rather than retried.
                if (resultCode == Activity.RESULT_CANCELED) {
                    doPostActionsByCancel();

                } else if (resultCode == Activity.RESULT_OK) {
                    doPostActions(data);

                } else if (resultCode == AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode()
                           || resultCode == AuthCallbackResultCodeOffset.LOGIN_FAIL.getOldResultCode()) {
                    Logger.e(TAG, "AuthCallbackResultCodeOffset.LOGIN_FAIL returned.");
                    if (data != null) {
                        // -1 is the sentinel for a missing error code. Both the code and the
                        // message must be present to forward the remote error; otherwise the
                        // generic E134 is used.
                        int errorCode = data.getIntExtra("pa_in_er_c", -1);
                        String errorMsg = data.getStringExtra("pa_in_er_msg");
                        if (errorCode != -1 && errorMsg != null) {
                            emitFail(activity, errorCode, errorMsg);
                        } else {
                            emitFail(activity, Errors.E134);
                        }
                    } else {
                        // A failure result with no intent at all is reported as E119.
                        emitFail(activity, Errors.E119);
                    }
                }
                return true;
            }
            // 인증확인 - 일회성 인증상태 확인
            else if (requestCode == AuthCallbackRequestCodeOffset.ONETIME.toRequestCode()
                     || requestCode == AuthCallbackRequestCodeOffset.ONETIME.getOldRequestCode()) {
                // In the one-time branch, failures do not call onFail. They open a dialog that
                // leads to the web-view login, so the user can still complete login another way.
                if (resultCode == Activity.RESULT_CANCELED) {
                    doPostActionsByCancel();

                } else if (resultCode == AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode()
                           || resultCode == AuthCallbackResultCodeOffset.LOGIN_FAIL.getOldResultCode()) {
                    Logger.e(TAG, "Onetime AuthCallbackResultCodeOffset.LOGIN_FAIL returned.");
                    if (data != null) {
                        int from1stErrorCode = data.getIntExtra(
                                "pa_in_er_c",
                                -1);
                        String from1stErrorMessage = data.getStringExtra(
                                "pa_in_er_msg");
                        // The remote message may be null here; fallbackToWebViewLogin replaces
                        // null with an empty string.
                        if (from1stErrorCode != -1) {
                            fallbackToWebViewLogin(activity, from1stErrorCode, from1stErrorMessage);
                        } else {
                            fallbackToWebViewLogin(activity, Errors.E135.getErrorCode(), null);
                        }
                    } else {
                        fallbackToWebViewLogin(activity, Errors.E120.getErrorCode(), null);
                    }

                } else if (resultCode == AuthCallbackResultCodeOffset.ONETIME_SUCCESS.toResultCode()
                           || resultCode == AuthCallbackResultCodeOffset.ONETIME_SUCCESS.getOldResultCode()) {
                    // Without the result intent there is no one-time code to exchange, so the flow
                    // goes to the web-view fallback with E136.
                    if (data == null) {
                        Logger.e(TAG, "Auth callback result data is null");
                        fallbackToWebViewLogin(activity, Errors.E136.getErrorCode(), null);
                        return true;
                    }

                    // Each field may be null if the companion app omitted the extra. The
                    // validation below treats a null field as a mismatch or as blank.
                    OnetimeCodeRequestInfo ocr = new OnetimeCodeRequestInfo(
                            data.getStringExtra("onetimeCode"),
                            data.getStringExtra("id"),
                            data.getStringExtra("clientId"),
                            data.getStringExtra("clientPackageName"),
                            data.getStringExtra("appName")
                    );

                    // On a mismatch the helper has already shown the fallback dialog, so this
                    // branch only stops.
                    if (hasLoginResultParametersError(activity, ocr)) {
                        return true;
                    }
                    getTokenByOnetimeCode(activity, ocr);

                } else if (resultCode == AuthCallbackResultCodeOffset.ENV_MATCH_FAIL.toResultCode()
                           || resultCode == AuthCallbackResultCodeOffset.ENV_MATCH_FAIL.getOldResultCode()) {
                    // When the intent is null, or the request is not ONETIME, the helper shows
                    // nothing and this click listener never fires.
                    showAlertMismatchedEnvType(activity, AuthCallbackRequestCodeOffset.ONETIME, data,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    PaycoLoginNavigator.goWebViewLogin(activity);
                                }
                            }
                    );
                }
            }
            //약관동의 처리
            else if (requestCode == AuthCallbackRequestCodeOffset.AGREEMENT.toRequestCode()
                     || requestCode == AuthCallbackRequestCodeOffset.AGREEMENT.getOldRequestCode()) {
                // AGREEMENT is the request code of the terms-agreement web view, which is opened
                // after a "430" token response.
                if (resultCode == Activity.RESULT_CANCELED) {
                    doPostActionsByCancel();

                } else if (resultCode == AuthCallbackResultCodeOffset.AGREEMENT_SUCCESS.toResultCode()
                           || resultCode == AuthCallbackResultCodeOffset.AGREEMENT_SUCCESS.getOldResultCode()) {

                    if (data == null) {
                        Logger.e(TAG, "Auth callback result data is null");
                        fallbackToWebViewLogin(activity, Errors.E137.getErrorCode(), null);
                        return true;
                    }

                    // The agreement screen returns the ProvisionTokenInfo built before it was
                    // opened. It carries the one-time code and the third-party flag needed for the
                    // second exchange.
                    ProvisionTokenInfo provisionTokenInfo = (ProvisionTokenInfo) data.getSerializableExtra(
                            "provisionTokenInfo");

                    if (provisionTokenInfo != null) {
                        getTokenByOnetimeCodeAfterTermsAgreement(activity, provisionTokenInfo);

                    } else {
                        Logger.e(TAG, "provisionTokenInfo is null");
                        fallbackToWebViewLogin(activity, Errors.E138.getErrorCode(), null);
                    }
                }
            }

        } catch (Exception e) {
            Logger.e(TAG, "PaycoLoginSessionManager onActivityResult() error:" + e.getMessage(), e);
        }

        return true;
    }

    /**
     * Holds the listeners for the current login attempt. The reset methods let the holder drop
     * them so later results do not reach a stale listener.
     */
    public class PaycoLoginSessionStatusCallback {
        OnLoginListener onLoginListener = null;
        OnLogoutListener onLogoutListener = null;

        public void resetOnLoginListener() {
            onLoginListener = null;
        }

        public void resetOnLogoutListener() {
            onLogoutListener = null;
        }
    }

    /**
     * The answer decides whether the token exchange runs in third-party mode, which also selects
     * which token field is used if terms must be agreed.
     */
    private void checkThirdParty(HttpExecutor.OnResponseListener<JSONObject> listener) {
        MemberApi.getThirdPartyYn(PaycoLoginConfig.getServiceProviderCode(), PaycoLoginConfig.getClientId(), listener);
    }

    /**
     * 일회성 코드로 인증 토큰 요청
     */
    private void getTokenByOnetimeCode(@NonNull final Activity activity, @NonNull final OnetimeCodeRequestInfo ocr) {
        ProgressDialogHelper.showProcessingDialog(activity);

        checkThirdParty(new HttpExecutor.OnResponseListener<JSONObject>() {
            @Override
            public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                try {
                    if (result.getData() == null) {
                        Logger.e(TAG, "MemberApi.getThirdPartyYn() API data is null");
                        fallbackToWebViewLogin(activity, Errors.E101.getErrorCode(), null);
                        return;
                    }
                    ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo(result.getData());

                    // Only the exact strings "Y" and "N" are accepted. Any other value, including
                    // null, is logged and falls back with E102.
                    if ("Y".equals(thirdPartyInfo.getThirdPartyYn())) {
                        getTokenByOnetimeCode(activity, ocr, true);

                    } else if ("N".equals(thirdPartyInfo.getThirdPartyYn())) {
                        getTokenByOnetimeCode(activity, ocr, false);

                    } else {
                        PaycoLoginLoggerUtils.printError(
                                TAG, result.getData(), "MemberApi.getThirdPartyYn() API call not success:");
                        fallbackToWebViewLogin(activity, Errors.E102.getErrorCode(), null);
                    }
                } catch (Exception e) {
                    PaycoLoginLoggerUtils.printError(
                            TAG, result.getData(), "MemberApi.getThirdPartyYn() API call not success:");
                    fallbackToWebViewLogin(activity, Errors.E103.getErrorCode(), null);
                }
            }

            @Override
            public void onFailure(@NonNull Exception exception) {
                Logger.e(TAG, "MemberApi.getThirdPartyYn() API call not success:" + exception.getMessage());
                fallbackToWebViewLogin(activity, Errors.E104.getErrorCode(), null);
            }
        });
    }

    private void getTokenByOnetimeCode(@NonNull final Activity activity, @NonNull final OnetimeCodeRequestInfo ocr,
            final boolean is3rdParty) {
        // Exchanges the one-time code for a token. A success response must carry a non-blank
        // access token to count as a login.
        MemberApi.getTokenByOnetimeCode(PaycoLoginConfig.getServiceProviderCode(), PaycoLoginConfig.getClientId(),
                ocr.getOnetimeCode(), is3rdParty, new HttpExecutor.OnResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                        try {
                            if (result.getData() == null) {
                                Logger.e(TAG, "MemberApi.getTokenByOnetimeCode API data is null.");
                                fallbackToWebViewLogin(activity, Errors.E109.getErrorCode(), null);
                                return;
                            }

                            TokenResponse tokenResponse = new TokenResponse(result.getData());
                            Token token = tokenResponse.getToken();

                            if (tokenResponse.isSuccess() &&
                                token != null &&
                                StringUtils.isNotBlank(token.getAccessToken())) {
                                // Login state is written to the singleton before
                                // doPostActionsByIssuedToken reads it back to build the result.
                                // Extra info is reset to an empty string, because only the
                                // agreement path supplies it.
                                PaycoLoginInstance.getInstance().setLoginData(
                                        token.getAccessToken(), token.getExpiresIn(), token.getDisplayId());
                                PaycoLoginInstance.getInstance().setExtraInfo("");
                                AidUtils.sendLogAid(activity);
                                doPostActionsByIssuedToken(token.getRefreshToken());
                            } else {
                                // Return code "430" means terms must be agreed first. The dialog
                                // is hidden because a new screen takes over, and the flow resumes
                                // in the AGREEMENT branch of onActivityResult.
                                if (tokenResponse.getReturnCode().equals("430")) {
                                    ProgressDialogHelper.hideProcessingDialog();

                                    ProvisionTokenInfo provisionTokenInfo = new ProvisionTokenInfo();
                                    provisionTokenInfo.setId(ocr.getId());
                                    provisionTokenInfo.setOnetimeCode(ocr.getOnetimeCode());
                                    provisionTokenInfo.set3rdParty(is3rdParty);

                                    // Third-party clients continue with the provision token and
                                    // the others with the terms token. Both are stored in the same
                                    // provisionToken field.
                                    if (is3rdParty) {
                                        provisionTokenInfo.setProvisionToken(
                                                tokenResponse.getToken().getProvisionToken());
                                    } else {
                                        provisionTokenInfo.setProvisionToken(tokenResponse.getToken().getTermsToken());
                                    }

                                    PaycoLoginNavigator.goWebViewAgreement(activity, provisionTokenInfo);

                                } else {
                                    PaycoLoginLoggerUtils.printError(
                                            TAG, result.getData(),
                                            "MemberApi.getTokenByOnetimeCode() API call not success:");
                                    fallbackToWebViewLogin(activity, Errors.E110.getErrorCode(), null);
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage(), e);
                            fallbackToWebViewLogin(activity, Errors.E111.getErrorCode(), null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        ProgressDialogHelper.hideProcessingDialog();

                        // An IOException with no data connection only shows a network message. No
                        // fallback dialog is opened and no listener callback is made, so the login
                        // attempt simply stops.
                        if (exception instanceof IOException && !PaycoLoginUtils.isDataConnected(activity)) {
                            PaycoLoginUtils.showMsgNetworkAvailableOnUiThread(activity);

                        } else {
                            Logger.e(TAG, "MemberApi.getTokenByOnetimeCode() API call onFailure():"
                                          + exception.getLocalizedMessage());
                            fallbackToWebViewLogin(activity, Errors.E112.getErrorCode(), null);
                        }
                    }
                });
    }

    /**
     * Second exchange after the user agrees to terms. It reuses the original one-time code and
     * third-party flag carried in provisionTokenInfo, and stores that object's extra info, which
     * doPostActionsByIssuedToken then parses into the result.
     */
    private void getTokenByOnetimeCodeAfterTermsAgreement(@NonNull final Activity activity,
            @NonNull final ProvisionTokenInfo provisionTokenInfo) {
        ProgressDialogHelper.showProcessingDialog(activity);

        MemberApi.getTokenByOnetimeCode(PaycoLoginConfig.getServiceProviderCode(), PaycoLoginConfig.getClientId(),
                provisionTokenInfo.getOnetimeCode(), provisionTokenInfo.is3rdParty(),
                new HttpExecutor.OnResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                        try {
                            TokenResponse tokenResponse = new TokenResponse(result.getData());
                            Token token = tokenResponse.getToken();

                            // Unlike the first exchange, there is no "430" branch here. Any
                            // unsuccessful response falls back with E116.
                            if (tokenResponse.isSuccess() &&
                                token != null &&
                                StringUtils.isNotBlank(token.getAccessToken())) {

                                PaycoLoginInstance.getInstance().setLoginData(
                                        token.getAccessToken(), token.getExpiresIn(), token.getDisplayId());
                                PaycoLoginInstance.getInstance().setExtraInfo(provisionTokenInfo.getExtraInfo());
                                AidUtils.sendLogAid(activity);
                                doPostActionsByIssuedToken(token.getRefreshToken());

                            } else {
                                PaycoLoginLoggerUtils.printError(
                                        TAG, result.getData(), "MemberApi.getTokenByOnetimeCode() API call not success:");
                                fallbackToWebViewLogin(activity, Errors.E116.getErrorCode(), null);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage(), e);
                            fallbackToWebViewLogin(activity, Errors.E117.getErrorCode(), null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        ProgressDialogHelper.hideProcessingDialog();

                        // Same network handling as the first exchange: no data connection shows a
                        // message and ends the attempt without a callback.
                        if (exception instanceof IOException && !PaycoLoginUtils.isDataConnected(activity)) {
                            PaycoLoginUtils.showMsgNetworkAvailableOnUiThread(activity);

                        } else {
                            Logger.e(TAG, "MemberApi.getTokenByOnetimeCode() API call onFailure():"
                                          + exception.getLocalizedMessage());
                            fallbackToWebViewLogin(activity, Errors.E118.getErrorCode(), null);
                        }
                    }
                });
    }

    /**
     * Reports a known SDK error. Runs on the UI thread, hides the dialog and clears stored login
     * preferences before calling onFail.
     */
    private void emitFail(@NonNull final Activity activity, @NonNull final Errors error) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogHelper.hideProcessingDialog();
                PaycoLoginInstance.getInstance().deleteLoginPreference();
                final String rawErrorMessage = AuthLocaleUtils.getStringLocaleLang(activity,
                        PaycoLoginConfig.getLangType(),
                        R.string.com_pridalio_android_paycologin_auth_login_fail_msg);
                // The code is appended to the localized text. For example, if getErrorCode()
                // returns 7, the message ends in " [3E7]".
                final String displayMessage = rawErrorMessage + " [3E" + error.getErrorCode() + "]";

                final PaycoLoginError errorObject = new PaycoLoginError(error);
                errorObject.setErrorMessage(displayMessage);
                errorObject.setDisplayMessage(displayMessage);

                paycoLoginSessionStatusCallback.onLoginListener.onFail(errorObject);
            }
        });
    }

    /**
     * Variant for an error code and message received from the companion app. The code goes into
     * the error object, while the visible text carries the remote message instead.
     */
    private void emitFail(@NonNull final Activity activity, final int errorCode, final String errorMessage) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogHelper.hideProcessingDialog();
                PaycoLoginInstance.getInstance().deleteLoginPreference();

                final String rawErrorMessage = AuthLocaleUtils.getStringLocaleLang(activity,
                        PaycoLoginConfig.getLangType(),
                        R.string.com_pridalio_android_paycologin_auth_login_fail_msg);
                // For example, a remote message "denied" gives "<localized text> [3E] denied"; the
                // numeric code does not appear in the text.
                final String displayMessage = rawErrorMessage + " [3E] " + errorMessage;

                final PaycoLoginError errorObject = new PaycoLoginError();
                errorObject.setErrorCode(errorCode);
                errorObject.setErrorMessage(displayMessage);
                errorObject.setDisplayMessage(displayMessage);
                
                paycoLoginSessionStatusCallback.onLoginListener.onFail(errorObject);
            }
        });
    }

    /**
     * Completes a token-based login on the UI thread. It builds the result from the singleton
     * values just set and passes in the refresh token, which is not stored in the singleton.
     */
    private void doPostActionsByIssuedToken(@Nullable final String refreshToken) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogHelper.hideProcessingDialog();

                final PaycoLoginExtraResult paycoLoginExtraResult = new PaycoLoginExtraResult.Builder()
                        .setExtraInfo(
                                JsonUtils.makeHashtableByJsonStr(PaycoLoginInstance.getInstance().getExtraInfo()))
                        .setAccessToken(
                                PaycoLoginInstance.getInstance().getAccessToken())
                        .setExpiresIn(
                                PaycoLoginInstance.getInstance().getExpiresIn())
                        .setRefreshToken(refreshToken)
                        .build();

                paycoLoginSessionStatusCallback.onLoginListener.onLogin(paycoLoginExtraResult);
            }
        });
    }

    /**
     * 사용자가 payco로그인 보안인증완료
     */
    private void doPostActions(@Nullable final Intent refreshTokenData) {
        // Runs on the calling thread, with no UI-thread hop. A null intent is only logged, so the
        // listener receives neither onLogin nor onFail.
        if (refreshTokenData != null) {
            String refreshToken = refreshTokenData.getStringExtra("refresh_token");
            PaycoLoginExtraResult paycoLoginExtraResult = new PaycoLoginExtraResult.Builder()
                    .setExtraInfo(
                            JsonUtils.makeHashtableByJsonStr(PaycoLoginInstance.getInstance().getExtraInfo()))
                    .setAccessToken(
                            PaycoLoginInstance.getInstance().getAccessToken())
                    .setExpiresIn(
                            PaycoLoginInstance.getInstance().getExpiresIn())
                    .setRefreshToken(refreshToken)
                    .build();
            this.paycoLoginSessionStatusCallback.onLoginListener.onLogin(paycoLoginExtraResult);

        } else {
            Logger.e(TAG, "Success but refreshTokenData is null");
        }
    }


    /**
     * 사용자가 페이코로그인 취소함
     */
    private void doPostActionsByCancel() {
        // Used for a cancel result in all three request branches.
        this.paycoLoginSessionStatusCallback.onLoginListener.onCancel();
    }

    /**
     * Tells the user that the companion app's environment differs from the one configured here.
     * The listener chosen by the caller runs when the dialog is confirmed.
     */
    private void showAlertMismatchedEnvType(@NonNull final Activity activity,
            @NonNull final AuthCallbackRequestCodeOffset requestCode,
            @Nullable final Intent intent, @NonNull final DialogInterface.OnClickListener listener) {

        // With no intent the companion environment cannot be read, so no dialog appears and the
        // listener is never called.
        if (intent == null) {
            return;
        }

        final String paycoIdEnvType = intent.getStringExtra(PAYCO_ID_ENV_TYPE_KEY);
        final String paycoLoginEnvType = PaycoLoginConfig.getEnvType().name();
        final String appName = PaycoLoginConfig.getAppName();

        // Only the ONETIME request produces a dialog; any other request code leaves this method
        // without effect.
        if (AuthCallbackRequestCodeOffset.ONETIME == requestCode) {
            final int errorMessageResId = R.string.com_pridalio_android_paycologin_server_login_zone_error_msg;
            String errorMessage = AuthLocaleUtils.getStringLocaleLang(activity, PaycoLoginConfig.getLangType(),
                    errorMessageResId);

            // The localized template receives, in order: the configured app name, the environment
            // reported by the companion app, and this SDK's environment name.
            errorMessage = String.format(errorMessage, appName, paycoIdEnvType, paycoLoginEnvType);
            final String positiveButtonText = AuthLocaleUtils.getStringLocaleLang(activity,
                    PaycoLoginConfig.getLangType(),
                    R.string.com_pridalio_android_paycologin_confirm);

            new PaycoLoginAlertDialogBuilder(activity)
                    .setMessage(errorMessage)
                    .setPositiveButton(positiveButtonText, listener)
                    .create().show();
        }
    }

    /**
     * Shows a non-cancelable dialog on the UI thread. Its single confirm button is the only way
     * out and opens the web-view login, so a failed one-time attempt always leads to that path
     * instead of onFail.
     */
    private void fallbackToWebViewLogin(@NonNull final Activity activity, final int failErrorCode,
            @Nullable final String failErrorMessage) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogHelper.hideProcessingDialog();

                final String fixedErrorMsg = AuthLocaleUtils.getStringLocaleLang(activity,
                        PaycoLoginConfig.getLangType(),
                        R.string.com_pridalio_android_paycologin_auth_login_fail_from_1st_msg);
                // A null message becomes empty. For example, null with code 42 gives "Message:
                // [3E42]" after the localized line.
                final String dynamicMessage = failErrorMessage == null ? "" : failErrorMessage;

                new PaycoLoginAlertDialogBuilder(activity)
                        .setMessage(fixedErrorMsg + "\n" + "Message: " + dynamicMessage + "[3E" + failErrorCode + "]")
                        .setPositiveButton(
                                AuthLocaleUtils.getStringLocaleLang(activity,
                                        PaycoLoginConfig.getLangType(), R.string.com_pridalio_android_paycologin_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PaycoLoginNavigator.goWebViewLogin(activity);
                                    }
                                }
                        )
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });
    }

    /**
     * Checks the companion app's echoed values in a fixed order: id, client id, package name, app
     * name. The first failure shows the fallback dialog with its own error code and stops the
     * checks, so at most one dialog appears.
     */
    private boolean hasLoginResultParametersError(@NonNull final Activity activity,
            @NonNull final OnetimeCodeRequestInfo data) {
        if (StringUtils.isBlank(data.getId())) {
            Logger.e(TAG, "hasLoginResultParametersError() call:params {id} is blank");
            fallbackToWebViewLogin(activity, Errors.E105.getErrorCode(), null);
            return true;
        }
        // The configured value is the receiver of equals, so a null value from the intent counts
        // as a mismatch instead of throwing.
        if (!PaycoLoginConfig.getClientId().equals(data.getClientId())) {
            Logger.e(TAG, "hasLoginResultParametersError() call:params {clientId} is invalid");
            fallbackToWebViewLogin(activity, Errors.E106.getErrorCode(), null);
            return true;
        }
        if (!AppInfoUtils.getCurrentAppPackageName().equals(data.getClientPackageName())) {
            Logger.e(TAG, "hasLoginResultParametersError() call:params {clientPackageName} is invalid");
            fallbackToWebViewLogin(activity, Errors.E107.getErrorCode(), null);
            return true;
        }
        if (!PaycoLoginConfig.getAppName().equals(data.getAppName())) {
            Logger.e(TAG, "hasLoginResultParametersError() call:params {appName} is invalid");
            fallbackToWebViewLogin(activity, Errors.E108.getErrorCode(), null);
            return true;
        }

        // False means every check passed and the caller may exchange the one-time code.
        return false;
    }
}
