/*
 * Checks for an active data connection and shows at most one network-not-available alert at a
 * time. The static shown flag and a weak reference to the dialog's context are shared across
 * calls. showMsgNetworkAvailable sets them when it opens the dialog and the confirm button clears
 * the flag. A later call also clears the flag once the recorded owner has been collected, is
 * finishing, or is destroyed.
 */
package com.pridalio.android.paycologin.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.os.Build;

import androidx.annotation.UiThread;

import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.widget.PaycoLoginAlertDialogBuilder;

import java.lang.ref.WeakReference;

public class NetworkStateUtils {

    private static final String TAG = NetworkStateUtils.class.getSimpleName();

    @SuppressLint("MissingPermission")
    public static boolean isDataConnected(Context context) {
        boolean isDataConnected = false;

        try {
            // Any failure, such as a missing network-state permission, is logged and reported as
            // not connected.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                // With no active network the result stays false. A network that exists but is
                // still connecting also reports false through isConnected.
                if (info != null) {
                    isDataConnected = manager.getActiveNetworkInfo().isConnected();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        return isDataConnected;
    }

    static boolean shown = false;

    /**
     * Held weakly so that the static field does not keep a dead Activity alive.
     */
    private static WeakReference<Context> shownContext;

    @UiThread
    public static void showMsgNetworkAvailable(final Context context) {
        Validate.runningOnUiThread("This method must be called from UI Thread.");

        if (shown && shownContext != null) {
            Context owner = shownContext.get();
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on
            // isFinishing or on the reference having been cleared.
            if (owner == null || (owner instanceof Activity && (((Activity) owner).isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) owner).isDestroyed())))) {
                shown = false;
            }
        }

        if (shown || context == null) {
            return;
        }

        // A finishing Activity gets no dialog, and shown stays false so that a later call can try
        // again.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        // Set before show, so a second call during the same UI pass is ignored.
        shown = true;
        shownContext = new WeakReference<>(context);

        // The dialog is not cancelable, so the confirm button clears shown again, or the next call
        // does once the owning Activity is gone.
        new PaycoLoginAlertDialogBuilder(context)
                .setMessage(
                        AuthLocaleUtils.getStringLocaleLang(context, PaycoLoginConfig.getLangType(), R.string.com_pridalio_android_paycologin_network_state_not_available))
                .setCancelable(false)
                .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(context, PaycoLoginConfig.getLangType(), R.string.com_pridalio_android_paycologin_confirm), new DialogInterface.OnClickListener() {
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
