/*
 * Shows and hides one shared, non-cancelable loading dialog. The static isRequested flag blocks a
 * second show until hideProcessingDialog clears it, so calls should be paired.
 */
package com.pridalio.android.paycologin.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.log.Logger;

public class ProgressDialogHelper {
    private static final String TAG = ProgressDialogHelper.class.getSimpleName();

    /** the progress dialog */
    private static ProgressDialog mProgressDialog;
    private static boolean isRequested =  false;

    /**
     * 프로세싱 다이얼로그 보여주기
     *
     * @param activity
     *            the activity
     */
    public static void showProcessingDialog(Activity activity) {
        try {
            // A null activity, or one without a window, shows nothing and leaves the flag
            // unchanged.
            if (activity == null || activity.getWindow() == null)
            {
                return;
            }

            if(isRequested)
            {
                return;
            }

            mProgressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setMessage(AuthLocaleUtils.getStringLocaleLang(activity, PaycoLoginConfig.getLangType(), R.string.com_pridalio_android_paycologin_loading_msg));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // The flag is set only after show() returns; if building or showing throws, the catch
            // leaves it false so a later call can retry.
            isRequested = true;
        } catch (Exception e) {
            isRequested = false;
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 프로세싱 다이얼로그 숨기기
     */
    public static void hideProcessingDialog() {
        // The flag is cleared first, even when no dialog is showing or dismiss throws, so the next
        // show is not blocked.
        isRequested = false;

        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }

}
