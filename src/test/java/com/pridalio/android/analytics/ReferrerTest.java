package com.pridalio.android.analytics;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.pridalio.stubs.analytics.AnalyticsServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The install referrer and execution referrer receivers store, send and forward their referrers. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {
    /** A receiver that the app names in InstallReferrerReceiver's meta-data. */
    public static class ForwardTarget extends BroadcastReceiver {
        static final List<String> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getStringExtra("referrer"));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void openGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void endGame() {
        finish(activity);
    }

    @Test
    public void installReferrerIsSentWhenReadyOrKeptForLaterAndForwarded() {
        for (ActivityInfo receiver : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).receivers) {
            if (receiver.name.equals(InstallReferrerReceiver.class.getName())) {
                receiver.metaData = new Bundle();
                receiver.metaData.putString("forward.1", ForwardTarget.class.getName());
            }
        }
        // received before the game has initialized the SDK: kept for the next start
        forgetInitialization();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_campaign=early"));
        ShadowLooper.idleMainLooper();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("utm_source=store&utm_campaign=early", prefs.getString("INSTALL_REFERRER_URL", null));
        assertEquals("N", prefs.getString("INSTALL_REFERRER_SENT", null));
        assertEquals("utm_source=store&utm_campaign=early", ForwardTarget.received.get(ForwardTarget.received.size() - 1));

        AnalyticsServer server = start(activity, "referrer-player");
        awaitLog(server, "ir", "inpath", "utm_source=store&utm_campaign=early");
        assertEquals("Y", prefs.getString("INSTALL_REFERRER_SENT", null));

        // received while tracing: sent at once
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_campaign=late"));
        ShadowLooper.idleMainLooper();
        awaitLog(server, "ir", "inpath", "utm_source=store&utm_campaign=late");
    }

    @Test
    public void executionReferrerGoesWithTheNextActivation() {
        AnalyticsServer server = start(activity, "exec-player");
        app.sendBroadcast(new Intent("com.pridalio.android.analytics.toastpromotion.EXECUTION").setPackage(app.getPackageName())
                .putExtra("packagename", app.getPackageName()).putExtra("referrer", "src_banner,cp_42"));
        // one addressed to another app is ignored
        app.sendBroadcast(new Intent("com.pridalio.android.analytics.toastpromotion.EXECUTION").setPackage(app.getPackageName())
                .putExtra("packagename", "com.other.game").putExtra("referrer", "src_other"));
        ShadowLooper.idleMainLooper();
        assertEquals("src_banner,cp_42", PreferenceManager.getDefaultSharedPreferences(app).getString("EXEC_REFERRER_URL", null));

        GameAnalytics.traceDeactivation(activity);
        GameAnalytics.traceActivation(activity);
        await("activation with the execution referrer", () -> {
            for (JSONObject log : server.logsOfType("a")) {
                JSONObject ex = log.optJSONObject("ex");
                if ("exec-player".equals(log.optString("uid")) && ex != null
                        && "banner".equals(ex.optString("src")) && "42".equals(ex.optString("cp"))) {
                    return true;
                }
            }
            return false;
        });
    }
}
