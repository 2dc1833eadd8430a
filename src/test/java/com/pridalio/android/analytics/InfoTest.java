package com.pridalio.android.analytics;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.stubs.analytics.AnalyticsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** getDeviceInfo, getResultMessage, getVersion and setDebugMode. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private Activity activity;

    @After
    public void endGame() {
        GameAnalytics.setDebugMode(false);
        finish(activity);
    }

    @Test
    public void infoCallsAnswerFromTheSdkState() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsServer server = start(activity, "info-player");
        assertEquals("1.3.4", GameAnalytics.getVersion());
        String deviceId = GameAnalytics.getDeviceInfo(GameAnalytics.DEVICE_INFO_DEVICEID);
        assertFalse(deviceId.isEmpty() || "n/a".equals(deviceId));
        assertEquals("info-player", GameAnalytics.getDeviceInfo(GameAnalytics.DEVICE_INFO_CAMPAIGN_USERID));
        assertNull(GameAnalytics.getDeviceInfo("unknown"));

        assertEquals("Success", GameAnalytics.getResultMessage(0));
        assertEquals("logging user id cannot be empty", GameAnalytics.getResultMessage(0x800B));
        assertEquals("campaign is blocked or completed", GameAnalytics.getResultMessage(0x7004));
        assertEquals("Unsupported Error Code", GameAnalytics.getResultMessage(12345));

        // debug mode marks each trace
        GameAnalytics.setDebugMode(true);
        assertTrue(GameAnalytics.getDebugMode());
        assertEquals(0, GameAnalytics.traceLevelUp(1101));
        assertEquals("on", awaitLog(server, "l", "lv", 1101).getString("debug"));
        GameAnalytics.setDebugMode(false);
        assertEquals(0, GameAnalytics.traceLevelUp(1102));
        assertFalse(awaitLog(server, "l", "lv", 1102).has("debug"));
    }
}
