package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.paycologin.PaycoLoginManager;
import com.pridalio.android.paycologin.auth.AuthCallbackResultCodeOffset;
import com.pridalio.stubs.payco.PaycoServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * Job: Payco login through Gamebase.login(activity, "payco"): the adapter sets PaycoLoginManager up
 * from the launching IdP info (client id/secret, service code and name), the PAYCO app answers with a
 * one-time code, the manager trades it for a token at the PAYCO server stand-in, and the gateway logs
 * in with that token; the member id is the profile; logout revokes the token; cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class PaycoLoginAdapterTest extends GamebaseTestSupport {
    private static final String CLIENT_ID = "gb-payco-client";
    private static final String CLIENT_SECRET = "gb-payco-secret";
    private static final int APP_LOGIN_REQUEST = 41754;

    private PaycoServer payco;

    @Before
    public void setUp() throws Exception {
        Field instance = PaycoLoginManager.class.getDeclaredField("paycoLoginManager");
        instance.setAccessible(true);
        instance.set(null, null);  // a new process' manager: the singleton outlives test classes
        payco = PaycoServer.start();
        payco.addClient("GBGAME", CLIENT_ID, CLIENT_SECRET, true);
        payco.addMember("gamer07", "pw-07", Collections.singletonMap("name", "Park"));
        startGateway();
        gateway.app(APP_ID).idP("payco", CLIENT_ID, CLIENT_SECRET,
                new JSONObject().put("service_code", "GBGAME").put("service_name", "GB Game").toString());
        initialize(false).success();
        logoutIfLoggedIn();
        // The PAYCO app is installed: it answers com.nhnent.payapp.action.AUTH_LOGIN.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.nhnent.payapp";
        info.activityInfo.name = "com.nhnent.payapp.AuthLoginActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("com.nhnent.payapp.action.AUTH_LOGIN"), info);
    }

    @After
    public void tearDown() throws Exception {
        stopGateway();
        payco.stop();
    }

    private ShadowActivity.IntentForResult paycoApp() {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.nhnent.payapp.action.AUTH_LOGIN", started.intent.getAction());
        assertEquals(APP_LOGIN_REQUEST, started.requestCode);
        return started;
    }

    @Test
    public void loginWithThePaycoAppThenLogout() throws Exception {
        Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, "payco", result::set);
        paycoApp();
        Gamebase.onActivityResult(APP_LOGIN_REQUEST, AuthCallbackResultCodeOffset.ONETIME_SUCCESS.toResultCode(),
                new Intent().putExtra("onetimeCode", payco.issueOnetimeCode("gamer07", CLIENT_ID))
                        .putExtra("id", "gamer07").putExtra("clientId", CLIENT_ID)
                        .putExtra("clientPackageName", activity.getPackageName()).putExtra("appName", "GB Game"));
        result.success();

        String token = Gamebase.getAuthProviderAccessToken("payco");
        assertTrue(payco.isValidAccessToken(token));
        assertEquals("gamer07", Gamebase.getAuthProviderUserID("payco"));
        assertEquals("gamer07", Gamebase.getAuthProviderProfile("payco").getUserId());
        JSONObject idPInfo = null;
        for (JSONObject request : gateway.requests()) {
            if ("idPLogin".equals(request.getString("apiId"))) {
                idPInfo = new JSONObject(request.getString("payload")).getJSONObject("idPInfo");
            }
        }
        assertEquals(token, idPInfo.getString("accessToken"));

        assertNull(call((GamebaseCallback cb) -> Gamebase.logout(cb)));
        waitFor(() -> !payco.isValidAccessToken(token));
        assertNull(Gamebase.getAuthProviderProfile("payco"));
    }

    @Test
    public void backingOutOfThePaycoAppCancels() {
        Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, "payco", result::set);
        paycoApp();
        Gamebase.onActivityResult(APP_LOGIN_REQUEST, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(3001, result.await().exception.getCode());
        assertFalse(GamebaseAuth.getInstance().isLogin());
    }
}
