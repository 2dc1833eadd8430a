package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.launching.LaunchingOnUpdateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs: activeApp + initialize (launching from the gateway), launching state and listeners, status popups. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseLaunchingTest extends GamebaseTestSupport {

    @Before
    public void setUp() throws Exception {
        startGateway();
    }

    @After
    public void tearDown() throws Exception {
        stopGateway();
    }

    @Test
    public void initializeGetsLaunchingInfoFromTheGateway() throws Exception {
        LaunchingInfo info = initialize(true).success();

        assertEquals(LaunchingStatus.IN_SERVICE, info.getStatus().getCode());
        assertTrue(Gamebase.isInitialized());
        assertFalse(Gamebase.isSandbox());
        assertEquals(200, Gamebase.Launching.getLaunchingStatus());
        assertEquals(APP_ID + "-push", Gamebase.Launching.getLaunchingInformations().getAppKey("push"));
        assertEquals("gamebase-guest", info.getIdpInfo("guest").getClientId());

        JSONObject request = gateway.requests().get(0);
        assertEquals("launching", request.getString("productId"));
        assertEquals("getLaunching", request.getString("apiId"));
        assertEquals("v0.4", request.getString("version"));
        JSONObject params = request.getJSONObject("parameters");
        assertEquals(APP_ID, params.getString("appId"));
        assertEquals("1.0.0", params.getString("clientVersion"));
        assertEquals("AOS", params.getString("osCode"));
        assertEquals(GamebaseVersion.SDK_VERSION, params.getString("sdkVersion"));
        assertFalse(params.getString("deviceKey").isEmpty());
    }

    @Test
    public void initializeAgainClosesTheEarlierConnection() throws Exception {
        for (int i = 0; i < 6; i++) {
            initialize(false).success();
        }
        waitFor(() -> gateway.connections() == 1);
        AtomicInteger pushes = new AtomicInteger();
        ServerPushEvent event = message -> pushes.incrementAndGet();
        Gamebase.addServerPushEvent(event);
        gateway.push("kickout", "{}");
        waitFor(() -> pushes.get() > 0);
        Gamebase.removeServerPushEvent(event);
        assertEquals(1, pushes.get());
    }

    @Test
    public void activeAppRefusesAContextThatIsNoApplication() {
        try {
            Gamebase.activeApp(activity);
            throw new AssertionError("no exception");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("Application"));
        }
    }

    @Test
    public void unregisteredAppFailsInitialize() {
        GamebaseConfiguration configuration = new GamebaseConfiguration.Builder()
                .setAppId("no-such-app").setAppVersion("1.0.0").build();
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(activity, configuration, result::set);
        result.await();
        assertEquals(2003, result.exception.getCode()); // LAUNCHING_UNREGISTERED_APP
        assertFalse(Gamebase.isInitialized());
    }

    @Test
    public void statusChangeReachesListenersAndBlocksLogin() throws Exception {
        initialize(false).success();
        final List<Integer> updates = new ArrayList<>();
        LaunchingOnUpdateListener listener = status -> updates.add(status.getCode());
        Gamebase.Launching.addOnUpdateStatusListener(listener);
        try {
            gateway.app(APP_ID).status(LaunchingStatus.INSPECTING_ALL_SERVICES, "Maintenance until 10:00");
            expireLaunchingInfo();

            Result<?> login = loginGuestAsync();
            login.await();
            assertEquals(3701, login.exception.getCode());
            assertEquals(304, login.exception.getDetailCode());
            waitFor(() -> updates.contains(304));
            assertEquals(304, Gamebase.Launching.getLaunchingStatus());
        } finally {
            Gamebase.Launching.removeOnUpdateStatusListener(listener);
        }
    }

    @Test
    public void listenersMayRemoveThemselvesWhenTheStatusChanges() throws Exception {
        initialize(false).success();
        final List<Integer> updates = new java.util.concurrent.CopyOnWriteArrayList<>();
        for (int i = 0; i < 2; i++) {
            Gamebase.Launching.addOnUpdateStatusListener(new LaunchingOnUpdateListener() {
                @Override
                public void onUpdate(LaunchingStatus status) {
                    updates.add(status.getCode());
                    Gamebase.Launching.removeOnUpdateStatusListener(this);
                }
            });
        }
        gateway.app(APP_ID).status(LaunchingStatus.INSPECTING_ALL_SERVICES, "Maintenance until 10:00");
        expireLaunchingInfo();

        loginGuestAsync().await();
        waitFor(() -> updates.size() == 2);
    }

    private Result<?> loginGuestAsync() {
        Result<Object> result = new Result<>();
        Gamebase.login(activity, "guest", (data, e) -> result.set(data, e));
        return result;
    }

    @Test
    public void requireUpdatePopupOpensTheMarketAndReopensUntilPlayable() {
        gateway.app(APP_ID).status(LaunchingStatus.REQUIRE_UPDATE, "Please update");
        Result<LaunchingInfo> result = initialize(true);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update", shadowOf(dialog).getMessage().toString());
        assertFalse(result.done.get());
        clickPositive(dialog);

        ShadowActivity.IntentForResult market = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, market.intent.getAction());
        assertEquals("market://details?id=" + APP_ID, market.intent.getDataString());
        assertEquals(0x9593, market.requestCode);

        ShadowAlertDialog.reset();
        Gamebase.onActivityResult(market.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(300, result.await().data.getStatus().getCode());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);  // shown again: still not playable
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void requireUpdateWithoutAStoreAppShowsThePopupAgain() {
        shadowOf(activity.getApplication()).checkActivities(true);   // no app on the device takes store links
        gateway.app(APP_ID).status(LaunchingStatus.REQUIRE_UPDATE, "Please update");
        Result<LaunchingInfo> result = initialize(true);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        clickPositive(dialog);
        assertEquals(300, result.await().data.getStatus().getCode());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void recommendUpdatePopupLetsThePlayerContinueLater() {
        gateway.app(APP_ID).status(LaunchingStatus.RECOMMEND_UPDATE, "A new version is out");
        Result<LaunchingInfo> result = initialize(true);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(201, result.await().data.getStatus().getCode());
        assertTrue(Gamebase.isInitialized());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());   // no market
    }

    @Test
    public void noticeIsShownUntilThePlayerHasSeenIt() {
        gateway.app(APP_ID).notice("Event", "Double XP this week", "https://www.example/event");
        initialize(true).success();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Double XP this week", shadowOf(notice).getMessage().toString());
        clickPositive(notice);                                              // "Show details"
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example/event", page.getStringExtra("url"));

        ShadowAlertDialog.reset();
        initialize(true).success();                                         // seen: the gateway sends it no more
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void terminatedServicePopupClosesTheTask() {
        gateway.app(APP_ID).status(LaunchingStatus.TERMINATED_SERVICE, "Service ended");
        Result<LaunchingInfo> result = initialize(true);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals(302, result.await().data.getStatus().getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void maintenancePopupShowsTheDetailPageWithItsProtocol() {
        gateway.app(APP_ID).status(LaunchingStatus.INSPECTING_SERVICE, "Maintenance");
        initialize(true);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());

        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0x9594, page.requestCode);
        assertEquals(WebViewActivity.class.getName(), page.intent.getComponent().getClassName());

        WebViewActivity webViewActivity = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get();
        WebView webView = webViewActivity.findViewById(com.pridalio.android.gamebase.base.R.id.webview);
        assertEquals("file:///android_asset/www/maintenance/gamebase-default-maintenance.html",
                shadowOf(webView).getLastLoadedUrl());

        boolean handled = shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "gamebase://getMaintenanceInfo?callback=onInfo");
        assertTrue(handled);
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:onInfo(\"Maintenance\", "));
        assertNotNull(script);
    }

    @Test
    public void serverErrorsMapToClientCodes() {
        GamebaseException tokenLogin = com.pridalio.android.gamebase.base.GamebaseError.newErrorByServerError(
                "d", "tokenLogin", -4000404, "invalid");
        assertEquals(3102, tokenLogin.getCode());
        assertEquals(-4000404, tokenLogin.getDetailCode());
        assertEquals(3201, com.pridalio.android.gamebase.base.GamebaseError.newErrorByServerError(
                "d", "idPLogin", -4000404, "invalid").getCode());
        assertEquals(3402, com.pridalio.android.gamebase.base.GamebaseError.newErrorByServerError(
                "d", "removeMapping", -4060401, "last").getCode());
    }
}
