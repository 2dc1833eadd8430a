/*
 * Turns an authorization code into a login session and reports the outcome to the launching
 * activity. getUserTokenInfos shows a progress dialog and sends the code, together with a freshly
 * generated auth state, to AuthApi. It then validates the reply, stores the token through
 * PaycoLoginInstance and finishes with the success code chosen by the caller. Each failure path
 * hides the dialog, clears the login preference and finishes with the failure code, adding an
 * Errors code and message as extras. Subclasses can also end the flow directly with emitFail or
 * emitCancel.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pridalio.android.paycologin.Errors;
import com.pridalio.android.paycologin.api.AuthApi;
import com.pridalio.android.paycologin.base.BaseActivity;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.auth.UserToken;
import com.pridalio.android.paycologin.util.AidUtils;
import com.pridalio.android.paycologin.util.AuthStateUtils;
import com.pridalio.android.paycologin.util.PaycoLoginLoggerUtils;
import com.pridalio.android.paycologin.util.ProgressDialogHelper;
import com.pridalio.android.paycologin.util.StringUtils;

import java.io.IOException;

import org.json.JSONObject;

public class AuthBaseActivity extends BaseActivity {

    private static final String TAG = AuthBaseActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * failResCode and successResCode go straight to setResult, so the caller decides which result
     * codes the launching activity sees.
     */
    public void getUserTokenInfos(String code, final String extraInfo, final int failResCode, final int successResCode) {
        ProgressDialogHelper.showProcessingDialog(this);

        // Kept in a final local so the callback can compare it with the state echoed back in the
        // response.
        final String authState = AuthStateUtils.generateAuthState();

        AuthApi.getUserTokenInfos(code, authState, new HttpExecutor.OnResponseListener<JSONObject>() {
            @Override
            public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                try {
                    final JSONObject resultData = result.getData();
                    // The checks run in order and the first one that fails decides the error:
                    // missing data gives E122, a blank or different state gives E123, and a blank
                    // access token gives E124.
                    if (resultData == null) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoLoginLoggerUtils.printError(TAG, result.getData(), "AuthApi.getUserTokenInfos() API call not success:");
                        resetLoginData(failResCode, Errors.E122);
                        return;
                    }

                    // getString throws when the key is missing; that JSONException reaches the
                    // catch below and yields E125 rather than E123.
                    String state = resultData.getString("state");

                    // The returned state must match the one sent with the request
                    if (StringUtils.isBlank(state) || !state.equals(authState)) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoLoginLoggerUtils.printError(TAG, result.getData(), "AuthState does not match.");
                        resetLoginData(failResCode, Errors.E123);
                        return;
                    }

                    UserToken userToken = new UserToken(result.getData());
                    if (StringUtils.isBlank(userToken.getAccessToken())) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoLoginLoggerUtils.printError(TAG, result.getData(), "AuthApi.getUserTokenInfos() API call not success:");
                        resetLoginData(failResCode, Errors.E124);
                        return;
                    }
                    
                    // Only a reply that passed all three checks gets here; the access token, its
                    // expiry and the display id stored come from UserToken.
                    PaycoLoginInstance.getInstance().setLoginData(
                            userToken.getAccessToken(),
                            userToken.getExpiresIn(),
                            userToken.getDisplayId());

                    PaycoLoginInstance.getInstance().setExtraInfo(extraInfo);
                    AidUtils.sendLogAid(AuthBaseActivity.this);
                    Intent intent = new Intent();
                    // The refresh token is not passed to setLoginData; the caller receives it only
                    // through this result extra.
                    intent.putExtra("refresh_token", userToken.getRefreshToken());
                    doPostActions(successResCode, intent);
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                    ProgressDialogHelper.hideProcessingDialog();
                    resetLoginData(failResCode, Errors.E125);
                }
            }

            @Override
            public void onFailure(@NonNull Exception exception) {
                ProgressDialogHelper.hideProcessingDialog();

                // When an IOException occurs while there is no data connection, only a message is
                // shown: no result is set and the activity stays open. Every other failure ends
                // with E126.
                if (exception instanceof IOException && !isDataConnected()) {
                    showMsgNetworkAvailableOnUiThread();
                } else {
                    Logger.e(TAG, "AuthApi.getUserTokenInfos() API call onFailure():" + exception.getLocalizedMessage());
                    resetLoginData(failResCode, Errors.E126);
                }
            }
        });
    }

    /**
     * Hides the dialog before finishing so it does not outlive the activity; the intent may be
     * null, as it is for emitCancel.
     */
    private void doPostActions(int resCode, Intent intent) {
        ProgressDialogHelper.hideProcessingDialog();
        setResult(resCode, intent);
        finish();
    }

    /**
     * Stores the code and message of errorDetail as extras; for example, Errors.E123 puts 123
     * under 'pa_in_er_c' and its bracketed message under 'pa_in_er_msg'.
     */
    public void emitFail(int resCode, @NonNull Errors errorDetail) {
        Intent intent = new Intent();
        intent.putExtra("pa_in_er_c", errorDetail.getErrorCode());
        intent.putExtra("pa_in_er_msg", errorDetail.getErrorMessage());
        doPostActions(resCode, intent);
    }

    public void emitCancel(int resCode) {
        doPostActions(resCode, null);
    }

    /**
     * Deletes the stored login preference before the failure is reported.
     */
    private void resetLoginData(int resCode, @NonNull Errors errorDetail) {
        PaycoLoginInstance.getInstance().deleteLoginPreference();
        emitFail(resCode, errorDetail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also hides the dialog when the activity is destroyed without passing through
        // doPostActions.
        ProgressDialogHelper.hideProcessingDialog();
    }
}
