package com.pridalio.android.paycologin;

import com.pridalio.android.paycologin.model.user.PaycoMemberProfile;

/**
 * Result of PaycoLoginManager.getMemberProfile(), called on the UI thread.
 */
public interface OnMemberProfileListener {
    void onMemberProfile(PaycoMemberProfile paycoMemberProfile);

    void onFail(PaycoLoginError paycoLoginError);
}
