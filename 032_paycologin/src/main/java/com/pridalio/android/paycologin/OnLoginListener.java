package com.pridalio.android.paycologin;

/**
 * Result of PaycoLoginManager.login(), called on the UI thread.
 */
public interface OnLoginListener {
    void onLogin(PaycoLoginExtraResult paycoLoginExtraResult);

    void onCancel();

    void onFail(PaycoLoginError paycoLoginError);
}
