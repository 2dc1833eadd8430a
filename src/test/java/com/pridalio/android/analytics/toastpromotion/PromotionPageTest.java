package com.pridalio.android.analytics.toastpromotion;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.PromotionActivity;
import com.pridalio.android.analytics.exception.CampaignException;
import com.pridalio.stubs.analytics.AnalyticsServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The promotion page button and PromotionActivity. */
@RunWith(RobolectricTestRunner.class)
public class PromotionPageTest {
    private Activity activity;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void endGame() {
        finish(activity);
    }

    @Test
    public void promotionPageOpensAndReportsTheMission() {
        AnalyticsServer server = AnalyticsServer.start();
        server.addPromotionPage(5301, "https://event.example/attendance", "attendance", 7);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        start(activity, "page-player");
        GameAnalytics.setCampaignListener(new GameAnalytics.CampaignListener() {
            public void onCampaignVisibilityChanged(String name, boolean visible) {}
            public void onCampaignLoadSuccess(String name) {}
            public void onCampaignLoadFail(String name, CampaignException e) {}
            public void onCampaignClick(String data) {}
            public void onPromotionVisibilityChanged(boolean visible) { events.add("promotion:" + visible); }
            public void onMissionComplete(List<String> messages) { events.add("mission:" + messages); }
        });

        await("promotion button", GameAnalytics::isPromotionAvailable);
        assertTrue(new File(GameAnalytics.getPromotionButtonImagePath()).isFile());

        assertEquals(0, GameAnalytics.launchPromotionPage(activity));
        assertTrue(events.contains("promotion:true"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://event.example/attendance", page.getStringExtra("promotion_page_url"));
        await("mission reported", () -> events.contains("mission:[attendance|7]"));
        boolean executed = false;
        for (JSONObject execution : server.executions()) {
            executed |= execution.optInt("promoId") == 5301 && "page-player".equals(execution.optString("loggingUserId"));
        }
        assertTrue(executed);
        awaitLog(server, "wc", "cpid", "5301");

        ActivityController<PromotionActivity> controller = Robolectric.buildActivity(PromotionActivity.class, page).setup();
        assertEquals("https://event.example/attendance", shadowOf((WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        controller.pause().stop().destroy();
        assertTrue(events.contains("promotion:false"));
    }
}
