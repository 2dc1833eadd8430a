package com.pridalio.android.paycologin.auth;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.paycologin.model.user.ProvisionTokenInfo;

/**
 * Opens PaycoLoginAuthWebViewActivity for the login or the terms agreement; its result comes back
 * to the host's onActivityResult under the LOGIN or AGREEMENT request code.
 */
class PaycoLoginNavigator {
    private PaycoLoginNavigator() {
    }

    static void goWebViewLogin(Activity activity) {
        Intent intent = new Intent(activity, PaycoLoginAuthWebViewActivity.class);
        intent.putExtra("authActionType", AuthActionType.LOGIN);
        activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.LOGIN.toRequestCode());
    }

    static void goWebViewAgreement(Activity activity, ProvisionTokenInfo provisionTokenInfo) {
        Intent intent = new Intent(activity, PaycoLoginAuthWebViewActivity.class);
        intent.putExtra("authActionType", AuthActionType.SERVICE_AGREEMENT);
        intent.putExtra("provisionTokenInfo", provisionTokenInfo);
        activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.AGREEMENT.toRequestCode());
    }
}
