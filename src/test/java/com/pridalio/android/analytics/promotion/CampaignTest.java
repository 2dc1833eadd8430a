package com.pridalio.android.analytics.promotion;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.exception.CampaignException;
import com.pridalio.android.analytics.promotion.job.PromotionPollingThread;
import com.pridalio.android.analytics.promotion.model.dao.PromotionSQLHelper;
import com.pridalio.android.analytics.promotion.view.PromotionUICache;
import com.pridalio.stubs.analytics.AnalyticsServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Campaigns polled from the server, their images cached, the banner/popup view added to the
 * Activity; show, click and rewards reported, and the listener called.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
    private Activity activity;
    private AnalyticsServer server;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final GameAnalytics.CampaignListener listener = new GameAnalytics.CampaignListener() {
        public void onCampaignVisibilityChanged(String name, boolean visible) { events.add("visible:" + name + ":" + visible); }
        public void onCampaignLoadSuccess(String name) { events.add("loaded:" + name); }
        public void onCampaignLoadFail(String name, CampaignException e) { events.add("failed:" + name + ":" + e.getErrorCode()); }
        public void onCampaignClick(String data) { events.add("click:" + data); }
        public void onPromotionVisibilityChanged(boolean visible) { events.add("promotion:" + visible); }
        public void onMissionComplete(List<String> messages) { events.add("mission:" + messages); }
    };

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = AnalyticsServer.start();
        server.addCampaign("lobby-banner", 5101, 6101, "banner", "mygame://shop/gems", true, "stage", 3);
        server.addCampaign("lobby-popup", 5102, 6102, "popup", "https://event.example/summer", false, null, 0);
        GameAnalytics.setCampaignListener(listener);
        start(activity, "campaign-player");
        GameAnalytics.setCampaignListener(listener);
    }

    @After
    public void endGame() {
        GameAnalytics.hideCampaign("lobby-banner");
        GameAnalytics.hideCampaign("lobby-popup");
        finish(activity);
    }

    private View containerOf(String adspace) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View container = PromotionUICache.getInstance().getView(adspace);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) == container) {
                return container;
            }
        }
        return null;
    }

    @Test
    public void bannerIsShownReportedClickedAndHidden() throws Exception {
        await("campaigns polled", () -> PromotionUICache.getInstance().getViewProperty("lobby-banner") != null);
        await("start mission reported", () -> events.contains("mission:[stage|3]"));

        int shown = GameAnalytics.showCampaign("lobby-banner", activity);
        assertTrue("show result " + shown, shown == 0 || shown == 0x7002);
        await("banner shown", () -> events.contains("visible:lobby-banner:true"));
        assertTrue(events.contains("loaded:lobby-banner"));
        View banner = containerOf("lobby-banner");
        assertNotNull(banner);

        await("show reported", () -> {
            for (JSONObject execution : server.executions()) {
                if (execution.optInt("promoId") == 5101 && "campaign-player".equals(execution.optString("userId"))) {
                    return true;
                }
            }
            return false;
        });
        awaitLog(server, "x", "cpid", "6101");

        // a deep link goes to the app's listener
        banner.findViewById(1).performClick();
        assertTrue(events.contains("click:mygame://shop/gems"));
        awaitLog(server, "c", "cpid", "6101");

        assertEquals(0, GameAnalytics.hideCampaign("lobby-banner"));
        assertTrue(events.contains("visible:lobby-banner:false"));
        assertNull(containerOf("lobby-banner"));

        // a reward granted by the server comes with the next poll (setUserId polls again), and is
        // reported as achieved and rewarded
        server.addReward(5103, 6103, "gold", 100);
        assertEquals(0, GameAnalytics.setUserId("campaign-player", true));
        awaitLog(server, "h", "cpid", "6103");
        awaitLog(server, "w", "cpid", "6103");
    }

    @Test
    public void popupClosesAndCanBeHiddenForADay() {
        await("campaigns polled", () -> PromotionUICache.getInstance().getViewProperty("lobby-popup") != null);
        GameAnalytics.showCampaign("lobby-popup", activity, GameAnalytics.ANIMATION_NONE, 0);
        await("popup shown", () -> events.contains("visible:lobby-popup:true"));
        View popup = containerOf("lobby-popup");

        // "do not show for a day", then the close button
        popup.findViewById(3).performClick();
        popup.findViewById(2).performClick();
        assertTrue(events.contains("visible:lobby-popup:false"));
        assertNull(containerOf("lobby-popup"));

        assertEquals(0x7004, GameAnalytics.showCampaign("lobby-popup", activity));
        assertEquals(0x7005, GameAnalytics.showCampaign("no-such-adspace", activity));
    }

    @Test
    public void popupWithAnUndecodableCloseImageIsNotShown() {
        // as on a device, bytes that are no image decode to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String images = "https://" + AnalyticsServer.CAMPAIGN_HOST + "/promotion/img/5104/";
        PromotionSQLHelper cache = new PromotionSQLHelper(activity);
        cache.setResource("not an image".getBytes(), images + "close.png", "2999-01-01 00:00:00");
        server.addCampaign("broken-popup", 5104, 6104, "popup", "https://event.example/broken", false, null, 0);
        // setUserId wakes the poller only while it waits; a wakeup during a poll is not kept
        await("poller waiting", () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                PromotionPollingThread.NAME.equals(t.getName()) && t.getState() == Thread.State.WAITING));
        assertEquals(0, GameAnalytics.setUserId("campaign-player", true));
        await("images cached", () -> cache.getResource(images + "land.png") != null);

        assertEquals(0, GameAnalytics.showCampaign("broken-popup", activity, GameAnalytics.ANIMATION_NONE, 0));
        assertNull(containerOf("broken-popup"));
        assertTrue(!events.contains("visible:broken-popup:true"));
        GameAnalytics.hideCampaign("broken-popup");
    }
}
