package com.pridalio.android.paycologin.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.lang.ref.WeakReference;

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
     * Static, so it is shared across all contexts and at most one dialog shows at a time. Cleared by
     * the confirm button, when showing throws, or when the showing activity has gone away.
     */
    static boolean shown = false;

    private static WeakReference<Activity> shownActivity = null;

    public static void showMsgNetworkAvailable(final Context context) {

        if(shown == true && shownActivity != null)
        {
            Activity previous = shownActivity.get();
            if(previous == null || previous.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && previous.isDestroyed()))
            {
                shown = false;
            }
        }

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

        // Set before the dialog is built; cleared again if building or showing throws.
        shown = true;
        shownActivity = (context instanceof Activity) ? new WeakReference<Activity>((Activity)context) : null;

        try {
            PaycoLoginAlertDialogBuilder build = new PaycoLoginAlertDialogBuilder(context);
            // Not cancelable: only the confirm button closes the dialog; it also resets shown.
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
        } catch (RuntimeException e) {
            shown = false;
            throw e;
        }
    }
}
