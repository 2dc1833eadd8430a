package com.pridalio.android.analytics.unity;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.promotion.view.PromotionUICache;
import com.pridalio.stubs.analytics.AnalyticsServer;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Unity bridge of the SDK: calls from the engine reach the SDK, callbacks reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private UnityActivity activity;

    @After
    public void endGame() {
        GameAnalytics.hideCampaign("unity-banner");
        finish(activity);
    }

    /** The engine calls the bridge from its own thread; show/hide wait for the UI thread. */
    private static int fromEngineThread(Callable<Integer> call) throws Exception {
        FutureTask<Integer> task = new FutureTask<>(call);
        new Thread(task, "UnityMain").start();
        await("bridge call", task::isDone);
        return task.get();
    }

    private static boolean sent(String method, String message) {
        synchronized (UnityPlayer.SENT_MESSAGES) {
            for (String[] m : UnityPlayer.SENT_MESSAGES) {
                if ("CampaignHandler".equals(m[0]) && method.equals(m[1]) && message.equals(m[2])) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void engineCallsReachTheSdkAndCallbacksReachTheEngine() throws Exception {
        activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        assertTrue(UnityPlayer.currentActivity == activity);
        AnalyticsServer server = AnalyticsServer.start();
        server.addCampaign("unity-banner", 5401, 6401, "banner", "mygame://unity", true, null, 0);

        forgetInitialization();
        assertEquals(0, UnityActivity.initializeSdk(APP_ID, COMPANY_ID, APP_VERSION, true));
        assertEquals(0, UnityActivity.setGcmSenderId(GCM_SENDER));
        assertEquals(0, UnityActivity.setUserId("unity-player", true));
        UnityActivity.setCampaignListener("CampaignHandler");
        if (Analytics.isActive()) {
            UnityActivity.traceDeactivation();
        }
        assertEquals(0, UnityActivity.traceActivation());
        await("session", () -> sessionStarted());
        assertEquals(0, UnityActivity.traceLevelUp(1201));
        assertEquals("unity-player", awaitLog(server, "l", "lv", 1201).getString("uid"));

        await("campaigns polled", () -> PromotionUICache.getInstance().getViewProperty("unity-banner") != null);
        int shown = fromEngineThread(() -> UnityActivity.showCampaign("unity-banner"));
        assertTrue("show result " + shown, shown == 0 || shown == 0x7002);
        await("visibility sent to the engine", () -> sent("OnCampaignListener_OnCampaignVisibilityChanged", "unity-banner##true"));
        assertTrue(sent("OnCampaignListener_OnCampaignLoadSuccess", "unity-banner"));
        assertEquals(0, (int) fromEngineThread(() -> UnityActivity.hideCampaign("unity-banner")));
        assertTrue(sent("OnCampaignListener_OnCampaignVisibilityChanged", "unity-banner##false"));

        assertEquals("Success", UnityActivity.getResultMessage(0));
        assertEquals("", UnityActivity.getDeviceInfo(null));
        assertEquals(0, UnityActivity.traceDeactivation());
    }
}
