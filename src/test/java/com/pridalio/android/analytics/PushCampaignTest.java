package com.pridalio.android.analytics;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.stubs.analytics.AnalyticsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A game opened from a campaign push (extras cid, pexe, psq) reports the push campaign start. */
@RunWith(RobolectricTestRunner.class)
public class PushCampaignTest {
    private Activity activity;

    @After
    public void endGame() {
        finish(activity);
    }

    @Test
    public void pushExtrasStartThePushCampaign() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), Activity.class)
                .putExtra("cid", "6201").putExtra("pexe", "Y").putExtra("psq", "3");
        activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        AnalyticsServer server = start(activity, "push-player");

        await("push campaign execution", () -> {
            for (JSONObject execution : server.executions()) {
                if (execution.optInt("campaignId") == 6201 && execution.optInt("promoId") == 0
                        && "push-player".equals(execution.optString("userId"))) {
                    return true;
                }
            }
            return false;
        });
        // the activation carries the campaign and the push sequence
        await("activation with cpid", () -> {
            for (JSONObject log : server.logsOfType("a")) {
                JSONObject ex = log.optJSONObject("ex");
                if ("push-player".equals(log.optString("uid")) && ex != null
                        && "6201".equals(ex.optString("cpid")) && ex.optInt("seq") == 3) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void resumingTheActivityDoesNotCountThePushCampaignAgain() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), Activity.class)
                .putExtra("cid", "8301").putExtra("pexe", "Y").putExtra("psq", "4");
        activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        AnalyticsServer server = start(activity, "resume-player");
        // the same Activity paused and resumed
        GameAnalytics.traceDeactivation(activity);
        GameAnalytics.traceActivation(activity);

        await("two activations", () -> activations(server, null) == 2);
        assertEquals(1, activations(server, "8301"));
        await("push campaign execution", () -> server.executions().stream().anyMatch(e -> e.optInt("campaignId") == 8301));
        assertEquals(1, server.executions().stream().filter(e -> e.optInt("campaignId") == 8301).count());
    }

    private static long activations(AnalyticsServer server, String cpid) {
        return server.logsOfType("a").stream().filter(log -> "resume-player".equals(log.optString("uid"))
                && (cpid == null || log.optJSONObject("ex") != null && cpid.equals(log.optJSONObject("ex").optString("cpid")))).count();
    }
}
