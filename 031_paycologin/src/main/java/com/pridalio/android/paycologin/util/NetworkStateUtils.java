/*
 * Answers whether an active network is connected and shows a localized, non-cancelable alert when
 * it is not. Two statics guard the dialog: a flag and a weak reference to the context that showed
 * it. Together they make repeated calls from the UI thread produce one dialog at a time. The flag
 * is released by the dialog's confirm button or, on a later call, when the owning Activity is
 * gone.
 */
package com.pridalio.android.paycologin.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.UiThread;

import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.widget.PaycoLoginAlertDialogBuilder;

import java.lang.ref.WeakReference;

public class NetworkStateUtils {

    private static final String TAG = NetworkStateUtils.class.getSimpleName();

    @SuppressLint("MissingPermission")
    public static boolean isDataConnected(Context context) {
        // Stays false when the service is unavailable, when no network is active or when any call
        // throws; exceptions are logged, not rethrown.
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
     * Keeps at most one network dialog up at a time; cleared when the user confirms, or by the next
     * call once the Activity that showed it is finishing or destroyed.
     */
    static boolean shown = false;

    /**
     * Held weakly so a remembered dialog owner can still be garbage collected; a cleared reference
     * counts as gone.
     */
    private static WeakReference<Context> shownContext;

    @UiThread
    public static void showMsgNetworkAvailable(final Context context) {
        Validate.runningOnUiThread("This method must be called from UI Thread.");

        if (shown && shownContext != null) {
            Context owner = shownContext.get();
            // isDestroyed only exists from API 17, so older releases rely on isFinishing alone.
            if (owner == null || (owner instanceof Activity && (((Activity) owner).isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) owner).isDestroyed())))) {
                shown = false;
            }
        }

        if (shown) {
            return;
        }

        // Checked only after the stale-owner reset, so a null context still clears a stale flag
        // but shows nothing.
        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        // Set before the dialog is built. Both dialog texts come from AuthLocaleUtils in
        // PaycoLoginConfig's language rather than the device default.
        shown = true;
        shownContext = new WeakReference<>(context);

        // Not cancelable, so the confirm button clears the shown flag, or the next call does once
        // the owning Activity is gone.
        new PaycoLoginAlertDialogBuilder(context)
                .setMessage(AuthLocaleUtils.getStringLocaleLang(context, PaycoLoginConfig.getLangType(),
                        R.string.com_pridalio_android_paycologin_network_state_not_available))
                .setCancelable(false)
                .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(context, PaycoLoginConfig.getLangType(),
                        R.string.com_pridalio_android_paycologin_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Cleared on confirm so the next call can show a new dialog.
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
