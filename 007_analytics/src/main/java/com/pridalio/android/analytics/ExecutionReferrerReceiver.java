/*
 * Receives a broadcast that names a target package and carries a referrer string. When the named
 * package is this app, it stores the referrer in the default shared preferences under
 * EXEC_REFERRER_URL and sets EXEC_REFERRER_SENT to "N". Broadcasts with any other action, or for
 * another package, are ignored.
 */
package com.pridalio.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pridalio.android.analytics.common.utils.Tracer;

public class ExecutionReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "ExecutionReferrerReceiver";
    private static final String INTENT_ACTION_EXEC_TARGET_APP = "com.pridalio.android.analytics.toastpromotion.EXECUTION";
    private static final String EXTRA_KEY_PACKAGE_NAME = "packagename";
    private static final String REFERRER_SIGNITURE = "referrer";
    @Override
    public void onReceive(Context context, Intent intent) {
        Tracer.notice(TAG, "Execution Referrer Receive");

        if(intent.getAction().equals(INTENT_ACTION_EXEC_TARGET_APP)) {
            String packageName = context.getPackageName();
            String execPackageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
            // Comparing against this app's own package name means only the app named in the
            // broadcast records the referrer. A missing packagename extra gives null, which never
            // equals the package name, so nothing is stored.
            if(packageName.equals(execPackageName)) {
                String execReferrer = intent.getStringExtra(REFERRER_SIGNITURE);
                Tracer.debug(TAG, "Execution Referrer : "+execReferrer);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor e = pref.edit();
                e.putString("EXEC_REFERRER_URL",execReferrer).apply();
                e.putString("EXEC_REFERRER_SENT","N").apply();
            }
        }
    }
}
