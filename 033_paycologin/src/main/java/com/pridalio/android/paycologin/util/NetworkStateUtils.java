package com.pridalio.android.paycologin.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.widget.PaycoLoginAlertDialogBuilder;

public class NetworkStateUtils {
    private static final String TAG = NetworkStateUtils.class.getSimpleName();

    /**
     * 데이터 연결이 가능한지 여부를 체크
     *
     * @return 가능, 불가능
     */
    public static boolean isDataConnected(Context context) {
        boolean result  = false;
        try {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            // Returns false when no network is active.
            if(activeNetworkInfo != null) result = manager.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Static, so it is shared across all contexts and at most one dialog shows at a time. Only the
     * confirm button clears it.
     */
    static boolean shown = false;

    public static void showMsgNetworkAvailable(final Context context) {

        // A second call while the dialog is up does nothing.
        if(shown == true || context == null)
        {
            return;
        }

        if(context instanceof Activity)
        {
            // Nothing is shown on a finishing activity. shown stays false, so a later call can
            // still show the dialog.
            if(((Activity)context).isFinishing() == true)
            {
                return;
            }
        }

        // Set before the dialog is built, so it stays true if building or showing throws.
        shown = true;

        PaycoLoginAlertDialogBuilder build = new PaycoLoginAlertDialogBuilder(context);
        // Not cancelable: only the confirm button closes the dialog and resets shown.
        build.setMessage(AuthLocaleUtils.getStringLocaleLang(context, PaycoLoginConfig.getLangType(), R.string.com_pridalio_android_paycologin_network_state_not_available))
                .setCancelable(false)
                .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(context, PaycoLoginConfig.getLangType(), R.string.com_pridalio_android_paycologin_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        shown = false;
                        if(context instanceof Activity)
                        {
                            if(((Activity)context).isFinishing() == true)
                            {
                                return;
                            }
                        }
                    }
                }).show();
    }
}
