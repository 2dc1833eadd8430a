/*
 * Exchanges an authorization code for user tokens and finishes the activity with a result code the
 * caller supplies. getUserTokenInfos shows a progress dialog, generates a fresh state value and
 * calls AuthApi. The callback checks that the response echoes the same state and holds an access
 * token, then stores the login data and extra info on the shared PaycoLoginInstance. Success
 * returns the refresh token in the result intent. Any other failure deletes stored login
 * preferences and finishes with the failure code, except an IOException while no data connection
 * exists, which shows a message and leaves the activity open.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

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

    public void getUserTokenInfos(String authorizationCode, final String extraInfo, final int failResCode, final int successResCode, final AuthActionType authActionType) {
        ProgressDialogHelper.showProcessingDialog(this);

        // A new state is generated for each call and compared with the response's "state" field
        // below, so a response whose state differs is rejected.
        final String authState = AuthStateUtils.generateAuthState();
        AuthApi.getUserTokenInfos(authorizationCode, authState, new HttpExecutor.OnResponseListener<JSONObject>() {
            @Override
            public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                try {
                    JSONObject jsonObject = result.getData();
                    // Null data counts as a failed call: the dialog is hidden, login data is
                    // cleared and the activity finishes with failResCode.
                    if (jsonObject == null) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoLoginLoggerUtils.printError(TAG, result.getData(), "AuthApi.getUserTokenInfos() API call not success:");
                        resetLoginData(failResCode);
                        return;
                    }

                    // If the key is missing, getString throws a JSONException, and the catch block
                    // below handles it as a failure.
                    String respStat = jsonObject.getString("state");

                    if (StringUtils.isBlank(respStat) || !respStat.equals(authState)) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoLoginLoggerUtils.printError(TAG, result.getData(), "AuthState does not match.");
                        resetLoginData(failResCode);
                        return;
                    }

                    UserToken userToken = new UserToken(result.getData());
                    // A response without an access token is rejected even when the state matched,
                    // since there is no token to store.
                    if (StringUtils.isBlank(userToken.getAccessToken())) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoLoginLoggerUtils.printError(TAG, result.getData(), "AuthApi.getUserTokenInfos() API call not success:");
                        resetLoginData(failResCode);
                        return;
                    }

                    // Login data is stored only after both the state check and the token check
                    // have passed.
                    PaycoLoginInstance.getInstance().setLoginData(
                            userToken.getAccessToken(),
                            userToken.getExpiresIn(),
                            userToken.getDisplayId());
                    PaycoLoginInstance.getInstance().setExtraInfo(extraInfo);
                    AidUtils.sendLogAid(AuthBaseActivity.this);

                    Intent intent = new Intent();
                    // The refresh token goes back to the caller in the result intent and is not
                    // passed to setLoginData.
                    intent.putExtra("refresh_token", userToken.getRefreshToken());
                    doPostActions(successResCode, intent);
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                    ProgressDialogHelper.hideProcessingDialog();
                    resetLoginData(failResCode);
                }
            }

            @Override
            public void onFailure(@NonNull Exception exception) {
                ProgressDialogHelper.hideProcessingDialog();
                // Only an IOException while the device has no data connection keeps the activity
                // open with a network message; every other failure resets login data and finishes.
                if (exception instanceof IOException && !isDataConnected()) {
                    showMsgNetworkAvailableOnUiThread();
                } else {
                    Logger.e(TAG, "AuthApi.getUserTokenInfos() API call onFailure():" + exception.getLocalizedMessage());
                    resetLoginData(failResCode);
                }
            }
        });
    }

    /**
     * The dialog is hidden before finishing so it does not outlive the activity; intent may be
     * null, as the one-argument overload passes.
     */
    public void doPostActions(int resultCode, final Intent intent) {
        ProgressDialogHelper.hideProcessingDialog();
        setResult(resultCode, intent);
        finish();
    }

    public void doPostActions(int resultCode) {
        doPostActions(resultCode, null);
    }

    /**
     * Stored login preferences are deleted first so a failed attempt leaves no earlier login state
     * behind, then the activity finishes with the failure code.
     */
    private void resetLoginData(int failResultCode) {
        PaycoLoginInstance.getInstance().deleteLoginPreference();
        doPostActions(failResultCode);
    }

    /**
     * Hiding the dialog here covers an activity destroyed while the token request is still
     * pending.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressDialogHelper.hideProcessingDialog();
    }
}
