package com.pridalio.android.pushsdk;

import static com.pridalio.android.pushsdk.PushSdkTestSupport.SENDER_ID;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.activity;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.app;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.gcmOptions;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.register;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.registerGcm;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.server;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.google.android.gms.iid.InstanceID;
import com.pridalio.stubs.pushsdk.PushSdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 1 and 2: PushSdk.register for GCM/FCM and Tencent XG (ADM: AdmTest), then PushSdk.query. */
@RunWith(RobolectricTestRunner.class)
public class PushSdkRegisterTest {

    @Test
    public void gcmRegisterThroughTheMapApiRegistersTheInstanceIdTokenAtTheServer() throws Exception {
        PushSdkServer server = server();
        Activity activity = activity();
        final AtomicInteger fired = new AtomicInteger(-1);

        int code = PushSdk.register("gcmMapKey", "user-1", new PushSdk.OnRegister() {
            @Override
            public void fire(int c) {
                fired.set(c);
            }
        }, gcmOptions(activity));

        assertEquals(PushSdk.ERROR_NONE, code);
        waitFor("register callback", () -> fired.get() >= 0);
        assertEquals(PushSdk.ERROR_NONE, fired.get());
        String token = InstanceID.getInstance(app()).getToken(SENDER_ID, "GCM");
        JSONObject record = server.token("gcmMapKey", token);
        assertNotNull("token registered at the server", record);
        assertEquals("GCM", record.getString("pushType"));
        assertEquals("user-1", record.getString("uid"));
        assertEquals("KR", record.getString("country"));
        assertTrue(record.getBoolean("isAdAgreement"));
        assertFalse(record.getBoolean("isNightAdAgreement"));
    }

    @Test
    public void queryAnswersWhatTheServerHoldsForTheStoredToken() throws Exception {
        String token = registerGcm("queryKey", "user-2");
        PushParams params = new PushParams.Builder(app(), "queryKey", "user-2", PushType.gcm(SENDER_ID)).build();
        final AtomicReference<PushQueryResult> result = new AtomicReference<>();

        PushSdk.query(params, new PushQueryCallback() {
            @Override
            public void onQuery(PushQueryResult r) {
                result.set(r);
            }
        });

        waitFor("query", () -> result.get() != null);
        assertEquals(0, result.get().getCode());
        TokenInfo info = result.get().getTokenInfo();
        assertEquals(token, info.getToken());
        assertEquals("user-2", info.getUid());
        assertTrue(info.isNotificationAgreement());
        assertNotNull("server's update time parsed", info.getUpdateDateTime());
    }

    @Test
    public void queryOfATokenTheServerDoesNotKnowIsAServerFailure() throws Exception {
        server();
        final AtomicInteger fired = new AtomicInteger(-1);
        final AtomicReference<Map<String, Object>> map = new AtomicReference<>();

        int code = PushSdk.query("unknownKey", "user-3", new PushSdk.OnQuery() {
            @Override
            public void fire(int c, Map<String, Object> m) {
                map.set(m);
                fired.set(c);
            }
        }, gcmOptions(activity()));

        assertEquals(PushSdk.ERROR_NONE, code);
        waitFor("query callback", () -> fired.get() >= 0);
        assertEquals(PushSdk.ERROR_SERVER_FAIL, fired.get());
        assertNull(map.get());
    }

    @Test
    public void xgRegisterNeedsWriteSettingsThenRegistersTheXgToken() throws Exception {
        PushSdkServer server = server();
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_ERRORED);
        PushParams params = new PushParams.Builder(app(), "xgKey", "user-4", PushType.tencent(2100012345L, "XGKEY1"))
                .setNotificationAgreement(true).build();
        final AtomicReference<PushRegisterResult> result = new AtomicReference<>();
        PushRegisterCallback callback = new PushRegisterCallback() {
            @Override
            public void onRegister(PushRegisterResult r) {
                result.set(r);
            }
        };

        PushSdk.register(params, callback);

        assertEquals(PushSdk.ERROR_PERMISSION_REQUIRED, result.get().getCode());
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        result.set(null);
        PushSdk.register(params, callback);
        waitFor("xg register", () -> result.get() != null);

        assertEquals(0, result.get().getCode());
        JSONObject record = server.token("xgKey", result.get().getToken());
        assertEquals("TENCENT", record.getString("pushType"));
    }

    @Test
    public void aTokenTheProviderCannotIssueIsASystemFailure() throws Exception {
        PushSdkServer server = server();
        // PushParams are not checked like the map: an empty sender id reaches GCM, which issues nothing.
        PushParams params = new PushParams.Builder(app(), "noSenderKey", "user-6", PushType.gcm("")).build();

        PushRegisterResult result = register(params);
        assertEquals(PushSdk.ERROR_SYSTEM_FAIL, result.getCode());
        assertNull(result.getToken());
        assertTrue(server.tokens("noSenderKey").isEmpty());
    }

    @Test
    public void parameterErrorsAreAnsweredWithTheirCodes() throws Exception {
        server();
        Activity activity = activity();
        PushSdk.OnRegister none = new PushSdk.OnRegister() {
            @Override
            public void fire(int code) {
            }
        };
        assertEquals(PushSdk.ERROR_INVALID_PARAMETERS, PushSdk.register("", "u", none, gcmOptions(activity)));
        assertEquals(PushSdk.ERROR_INVALID_PARAMETERS, PushSdk.register("k", null, none, gcmOptions(activity)));
        Map<String, Object> noActivity = gcmOptions(activity);
        noActivity.remove(PushSdk.KEY_ACTIVITY);
        assertEquals(PushSdk.ERROR_INVALID_PARAMETERS, PushSdk.register("k", "u", none, noActivity));
        Map<String, Object> noSender = gcmOptions(activity);
        noSender.put(PushSdk.KEY_SENDER_ID, "");
        assertEquals(PushSdk.ERROR_INVALID_PARAMETERS, PushSdk.register("k", "u", none, noSender));
        Map<String, Object> xgNoKey = gcmOptions(activity);
        xgNoKey.put(PushSdk.KEY_PUSH_TYPE, PushSdk.PUSH_TYPE_TENCENT);
        xgNoKey.put(PushSdk.KEY_ACCESS_ID, "2100012345");
        assertEquals(PushSdk.ERROR_INVALID_PARAMETERS, PushSdk.register("k", "u", none, xgNoKey));
        Map<String, Object> unknownType = gcmOptions(activity);
        unknownType.put(PushSdk.KEY_PUSH_TYPE, "APNS");
        assertEquals(PushSdk.ERROR_INVALID_PARAMETERS, PushSdk.query("k", "u", null, unknownType));

        // A second call while the first is running is refused, and the first still completes.
        final AtomicInteger fired = new AtomicInteger(-1);
        Map<String, Object> noType = new HashMap<>(gcmOptions(activity));
        noType.remove(PushSdk.KEY_PUSH_TYPE); // GCM is the default
        assertEquals(PushSdk.ERROR_NONE, PushSdk.register("busyKey", "u", new PushSdk.OnRegister() {
            @Override
            public void fire(int code) {
                fired.set(code);
            }
        }, noType));
        assertEquals(PushSdk.ERROR_ALREADY_IN_PROGRESS, PushSdk.register("busyKey", "u", none, gcmOptions(activity)));
        waitFor("first register", () -> fired.get() >= 0);
        assertEquals(PushSdk.ERROR_NONE, fired.get());
    }
}
