package com.pridalio.android.analytics;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pridalio.stubs.analytics.AnalyticsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game traces, each sent with its type code. */
@RunWith(RobolectricTestRunner.class)
public class GameTracesTest {
    private Activity activity;
    private AnalyticsServer server;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = start(activity, "trace-player");
    }

    @After
    public void endGame() {
        finish(activity);
    }

    @Test
    public void eachTraceReachesTheServerWithItsType() throws Exception {
        assertEquals(0, GameAnalytics.traceFriendCount(12));
        assertEquals(0, GameAnalytics.tracePurchase("gem-pack", 1.5f, 0.5f, "USD", 4));
        assertEquals(0, GameAnalytics.traceMoneyAcquisition("quest-reward", GameAnalytics.ITEM_TYPE_1, 300, 4));
        assertEquals(0, GameAnalytics.traceMoneyConsumption("shop", GameAnalytics.ITEM_TYPE_2, 120, 4));
        assertEquals(0, GameAnalytics.traceLevelUp(5));
        assertEquals(0, GameAnalytics.traceEvent("boss", "dragon-1", "p1", "p2", 9.5, 5));
        assertEquals(0, GameAnalytics.traceStartSpeed("loading-screen"));
        assertEquals(0, GameAnalytics.traceEndSpeed("loading-screen"));

        assertEquals(12, awaitLog(server, "n", "friends", 12).getInt("friends"));
        JSONObject purchase = awaitLog(server, "p", "icd", "gem-pack");
        assertEquals("USD", purchase.getString("curr"));
        assertEquals(4, purchase.getJSONObject("ex").getInt("lv"));
        assertEquals("0", awaitLog(server, "g", "ucd", "quest-reward").getString("do"));
        assertEquals("1", awaitLog(server, "g", "ucd", "shop").getString("do"));
        assertEquals("trace-player", awaitLog(server, "l", "lv", 5).getString("uid"));
        assertEquals("p1", awaitLog(server, "e", "ev", "dragon-1").getString("prm1"));
        assertEquals("loading-screen", awaitLog(server, "v", "ivn", "loading-screen").getString("ivn"));
    }

    @Test
    public void invalidTracesAreRefused() {
        assertEquals(0x8002, GameAnalytics.traceMoneyAcquisition("quest", "7", 10, 1));
        assertEquals(0x8005, GameAnalytics.traceEndSpeed("never-started"));
        assertEquals(0, GameAnalytics.traceStartSpeed("twice"));
        assertEquals(0x8003, GameAnalytics.traceStartSpeed("twice"));
        assertEquals(0, GameAnalytics.traceEndSpeed("twice"));
    }
}
