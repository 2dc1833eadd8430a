package com.pridalio.android.paycologin;

import static com.pridalio.android.paycologin.PaycoLoginTestSupport.APP_NAME;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.CLIENT_ID;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.MEMBER;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.app;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.await;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.config;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.freshManager;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.installPaycoApp;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.loginByPaycoApp;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.paycoAppAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pridalio.android.paycologin.PaycoLoginTestSupport.LoginRecorder;
import com.pridalio.android.paycologin.PaycoLoginTestSupport.LogoutRecorder;
import com.pridalio.android.paycologin.PaycoLoginTestSupport.ProfileRecorder;
import com.pridalio.android.paycologin.auth.AuthCallbackResultCodeOffset;
import com.pridalio.android.paycologin.preference.UserPreference;
import com.pridalio.stubs.payco.PaycoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** PaycoLoginManager's jobs against the stand-in PAYCO servers: init, app login, forwarding, logout, token, profile. */
@RunWith(RobolectricTestRunner.class)
public class PaycoLoginManagerTest {
    private PaycoServer server;
    private PaycoLoginManager manager;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = PaycoLoginTestSupport.startServer();
        manager = freshManager();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initLoadsTheEncryptedLogin() throws Exception {
        try {
            manager.getPaycoLoginManagerConfiguration();
            fail("configuration before init");
        } catch (IllegalStateException expected) {
        }
        manager.init(app(), config());
        assertTrue(manager.isInitialized());
        assertEquals("", manager.getAccessToken());

        // what an earlier run left: stored through the preference, which encrypts each value
        UserPreference.get().setAccessToken("AT-earlier-run");
        UserPreference.get().setId(MEMBER);
        SharedPreferences file = app().getSharedPreferences(UserPreference.PREFERENCE_KEY, Context.MODE_PRIVATE);
        String stored = file.getString("access_token", null);
        assertTrue(stored != null && !stored.contains("AT-earlier-run") && stored.split("]").length == 3);

        PaycoLoginManager restarted = freshManager();
        PaycoLoginManagerConfiguration second = new PaycoLoginManagerConfiguration.Builder().setClientId("other").build();
        restarted.init(app(), config());
        restarted.init(app(), second);
        assertEquals(CLIENT_ID, restarted.getPaycoLoginManagerConfiguration().getClientId()); // the first wins
        assertEquals("AT-earlier-run", restarted.getAccessToken());
        assertEquals(MEMBER, restarted.getLoginId());
    }

    @Test
    public void loginWithThePaycoAppsOnetimeCode() throws Exception {
        manager.init(app(), config());
        installPaycoApp();
        LoginRecorder listener = new LoginRecorder();
        manager.login(host, listener);

        ShadowActivity.IntentForResult toApp = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(41754, toApp.requestCode);
        assertEquals("com.nhnent.payapp", toApp.intent.getPackage());
        assertEquals(CLIENT_ID, toApp.intent.getStringExtra("clientId"));
        assertEquals("REAL", toApp.intent.getStringExtra("paycoLoginEnvType"));

        assertTrue(manager.onActivityResult(host, 41754, AuthCallbackResultCodeOffset.ONETIME_SUCCESS.toResultCode(),
                paycoAppAnswer(server)));
        await(() -> listener.done);
        assertNull(listener.error);
        String token = listener.result.getAccessToken();
        assertTrue(server.isValidAccessToken(token));
        assertEquals(3600, listener.result.getExpiresIn());
        assertEquals(token, manager.getAccessToken());
        assertEquals(MEMBER, manager.getLoginId());
    }

    @Test
    public void appAnswerForAnotherClientFallsBackToTheLoginPage() throws Exception {
        manager.init(app(), config());
        installPaycoApp();
        LoginRecorder listener = new LoginRecorder();
        manager.login(host, listener);
        assertEquals(41754, shadowOf(host).getNextStartedActivityForResult().requestCode);

        Intent answer = paycoAppAnswer(server).putExtra("clientId", "someone-else");
        manager.onActivityResult(host, 41754, AuthCallbackResultCodeOffset.ONETIME_SUCCESS.toResultCode(), answer);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(alert).getMessage().toString().endsWith("[3E106]"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult page = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(41750, page.requestCode);
        assertFalse(listener.done);
        assertEquals("", manager.getAccessToken());
    }

    @Test
    public void onActivityResultForwardsTheLoginPagesResult() throws Exception {
        manager.init(app(), config());
        LoginRecorder listener = new LoginRecorder();
        manager.login(host, listener);

        assertTrue(manager.onActivityResult(host, 7, Activity.RESULT_OK, new Intent()));
        assertFalse(listener.done);

        Intent failure = new Intent().putExtra("pa_in_er_c", 128).putExtra("pa_in_er_msg", "Error occurred [3E128]");
        assertTrue(manager.onActivityResult(host, 41750, AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode(), failure));
        await(() -> listener.done);
        assertEquals(128, listener.error.getErrorCode());
        assertTrue(listener.error.getDisplayMessage().endsWith("[3E] Error occurred [3E128]"));
    }

    @Test
    public void logoutRevokesTheTokenAndClearsTheStore() throws Exception {
        manager.init(app(), config());
        String token = loginByPaycoApp(manager, host, server).result.getAccessToken();

        LogoutRecorder listener = new LogoutRecorder();
        manager.logout(listener);
        await(() -> listener.done);
        assertTrue(listener.loggedOut);
        assertFalse(server.isValidAccessToken(token));
        assertEquals("", manager.getAccessToken());
        assertEquals("", manager.getLoginId());
        assertTrue(app().getSharedPreferences(UserPreference.PREFERENCE_KEY, Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void logoutWithoutNetworkFailsAndKeepsTheLogin() throws Exception {
        manager.init(app(), config());
        String token = loginByPaycoApp(manager, host, server).result.getAccessToken();

        server.setReachable(false);
        LogoutRecorder listener = new LogoutRecorder();
        manager.logout(listener);
        await(() -> listener.done);
        server.setReachable(true);
        assertFalse(listener.loggedOut);
        assertEquals(token, manager.getAccessToken());
        assertTrue(server.isValidAccessToken(token));
    }

    @Test
    public void accessTokenNeedsTheLoginId() throws Exception {
        manager.init(app(), config());
        UserPreference.get().setAccessToken("AT-without-id");
        freshManager().init(app(), config());
        assertEquals("", PaycoLoginManager.getInstance().getAccessToken());
        assertEquals("", PaycoLoginManager.getInstance().getLoginId());
    }

    @Test
    public void memberProfileFromTheGateway() throws Exception {
        manager.init(app(), config());
        String token = loginByPaycoApp(manager, host, server).result.getAccessToken();

        ProfileRecorder listener = new ProfileRecorder();
        manager.getMemberProfile(token, listener);
        await(() -> listener.done);
        assertNull(listener.error);
        assertEquals("3f1e0c52-9d", listener.profile.getIdNo());
        assertEquals("gamer01@mail.example", listener.profile.getEmail());
        assertEquals("0314", listener.profile.getBirthday());
        assertNull(listener.profile.getMaskedMobile());
        assertEquals("minsu", listener.profile.getExtraData().get("nickname"));
        assertFalse(listener.profile.getExtraData().containsKey("email"));

        ProfileRecorder refused = new ProfileRecorder();
        manager.getMemberProfile(token + "x", refused);
        await(() -> refused.done);
        // PaycoApiExecutor hands a failed API result to onFailure: the error keeps only its message
        assertNull(refused.profile);
        assertEquals(Errors.ERROR.getErrorCode(), refused.error.getErrorCode());
        assertTrue(refused.error.getDisplayMessage().startsWith("The api result failed."));
    }
}
