package com.pridalio.android.analytics.heartbeat;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.stubs.analytics.AnalyticsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HeartBeatManager posts presence every interval while a session runs, and stops at its end. */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {
    private Activity activity;
    private AnalyticsServer server;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = start(activity, "heartbeat-player");
    }

    @After
    public void endGame() {
        finish(activity);
    }

    private static Thread heartBeatThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("HeartBeatThread".equals(thread.getName())) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void presenceIsPostedEachIntervalUntilTheSessionEnds() throws Exception {
        await("heartbeat thread", () -> heartBeatThread() != null);
        Thread thread = heartBeatThread();
        // interrupt only a thread that waits for its interval, not one that is still posting
        await("heartbeat thread waits", () -> thread.getState() == Thread.State.TIMED_WAITING);
        int before = server.heartbeats().size();
        // the interval (120 s) is cut short: the thread sends the next beat at once
        thread.interrupt();
        await("next heartbeat", () -> server.heartbeats().size() > before);
        JSONObject beat = server.heartbeats().get(server.heartbeats().size() - 1);
        String deviceId = GameAnalytics.getDeviceInfo(GameAnalytics.DEVICE_INFO_DEVICEID);
        assertEquals(APP_ID, beat.getString("appKey"));
        assertEquals(deviceId, beat.getString("did"));
        assertEquals("Android", beat.getString("operatingSystem"));
        assertEquals(String.valueOf(deviceId.charAt(0) % 10), beat.getString("hostNumber"));

        await("heartbeat thread waits again", () -> thread.getState() == Thread.State.TIMED_WAITING);
        assertEquals(0, GameAnalytics.traceDeactivation(activity));
        int atEnd = server.heartbeats().size();
        thread.interrupt();
        thread.join(10000);
        assertEquals(Thread.State.TERMINATED, thread.getState());
        assertEquals(atEnd, server.heartbeats().size());
    }
}
