package com.pridalio.android.analytics;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.analytics.common.SqlRequestQueue;
import com.pridalio.stubs.analytics.AnalyticsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** setUserId and the session traces, queued in SQLite and posted by RequestWorkerThread. */
@RunWith(RobolectricTestRunner.class)
public class SessionTraceTest {
    private Activity activity;
    private AnalyticsServer server;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = start(activity, "session-player");
    }

    @After
    public void endGame() {
        finish(activity);
    }

    @Test
    public void activationAndDeactivationReachTheLogServer() throws Exception {
        JSONObject activation = awaitLog(server, "a", "uid", "session-player");
        assertEquals(APP_ID, activation.getString("aid"));
        assertEquals(COMPANY_ID, activation.getString("cid"));
        assertEquals(GameAnalytics.getDeviceInfo(GameAnalytics.DEVICE_INFO_DEVICEID), activation.getString("did"));
        assertEquals("session-player", GameAnalytics.getDeviceInfo(GameAnalytics.DEVICE_INFO_CAMPAIGN_USERID));

        assertEquals(0, GameAnalytics.traceDeactivation(activity));
        JSONObject deactivation = awaitLog(server, "d", "uid", "session-player");
        assertTrue(deactivation.getLong("du") >= 0);
        await("queue emptied", () -> SqlRequestQueue.getInstance().isEmpty());
        // the session is closed: game traces are refused until the next activation
        assertEquals(0x8001, GameAnalytics.traceLevelUp(3));
    }

    @Test
    public void aRefusedPostStaysQueuedAndIsSentAgain() {
        server.failNextLogs(1);
        int failed = server.failedLogPosts();
        assertEquals(0, GameAnalytics.traceLevelUp(701));
        await("refused post", () -> server.failedLogPosts() > failed);
        // the server's count comes before the SDK reads the answer: wake the worker only once it waits
        await("retry wait", () -> workerWaitsForRetry());
        assertFalse(SqlRequestQueue.getInstance().isEmpty());

        // the next trace wakes the worker out of its retry wait
        assertEquals(0, GameAnalytics.traceLevelUp(702));
        awaitLog(server, "l", "lv", 701);
        awaitLog(server, "l", "lv", 702);
        await("queue emptied", () -> SqlRequestQueue.getInstance().isEmpty());
    }
}
