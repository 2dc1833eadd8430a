package com.pridalio.android.paycologin;

/**
 * Result of PaycoLoginManager.logout().
 */
public interface OnLogoutListener {
    void onLogout();

    void onFail(PaycoLoginError paycoLoginError);
}
