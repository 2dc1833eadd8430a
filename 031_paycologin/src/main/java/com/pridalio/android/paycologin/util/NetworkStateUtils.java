package com.pridalio.android.paycologin.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.UiThread;

import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.widget.PaycoLoginAlertDialogBuilder;

public class NetworkStateUtils {

    private static final String TAG = NetworkStateUtils.class.getSimpleName();

    @SuppressLint("MissingPermission")
    public static boolean isDataConnected(Context context) {
        // Stays false when the service, the active network or the lookup is missing.
        boolean result = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != manager) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (null != info) {
                    result = manager.getActiveNetworkInfo().isConnected();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Keeps at most one network dialog up at a time; cleared only when the user confirms.
     */
    static boolean shown = false;

    @UiThread
    public static void showMsgNetworkAvailable(final Context context) {
        Validate.runningOnUiThread("This method must be called from UI Thread.");

        if (shown) {
            return;
        }

        if (context == null) {
            return;
        }

        // Showing a dialog on a finishing Activity would fail, so it is skipped.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        // Set before showing so a repeated call cannot stack a second dialog.
        shown = true;

        // Not cancelable, so the confirm button is the only way to clear the shown flag.
        new PaycoLoginAlertDialogBuilder(context)
                .setMessage(AuthLocaleUtils.getStringLocaleLang(context, PaycoLoginConfig.getLangType(),
                        R.string.com_pridalio_android_paycologin_network_state_not_available))
                .setCancelable(false)
                .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(context, PaycoLoginConfig.getLangType(),
                        R.string.com_pridalio_android_paycologin_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                shown = false;
                                if (context instanceof Activity) {
                                    if (((Activity) context).isFinishing()) {
                                        return;
                                    }
                                }
                            }
                        })
                .show();
    }
}
