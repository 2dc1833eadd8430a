package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushProvider;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.push.fcm.PushFCMAdapter;
import com.pridalio.android.gamebase.push.tencent.PushTencentAdapter;
import com.pridalio.stubs.pushsdk.PushSdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job: push register and query through Gamebase.Push, which picks the FCM adapter (it wins over
 * Tencent, found through PushProvider), and PushSdk against its server stand-in. The Tencent adapter
 * is what PushProvider gives for "TENCENT"; its settings checks and its register run here directly.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebasePushAdapterTest extends GamebaseTestSupport {
    private static final String SENDER_ID = "987654321";

    private PushSdkServer server;

    @Before
    public void setUp() throws Exception {
        server = PushSdkServer.start();
        startGateway();
    }

    @After
    public void tearDown() throws Exception {
        stopGateway();
    }

    private void initialize(String senderId) {
        GamebaseConfiguration configuration = new GamebaseConfiguration.Builder()
                .setAppId(APP_ID)
                .setAppVersion("1.0.0")
                .enableLaunchingStatusPopup(false)
                .setFCMSenderId(senderId)
                .build();
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(activity, configuration, result::set);
        result.success();
        logoutIfLoggedIn();
    }

    private JSONObject registeredToken(String userId) {
        for (JSONObject token : server.tokens(APP_ID + "-push")) {
            if (userId.equals(token.optString("uid"))) {
                return token;
            }
        }
        return null;
    }

    @Test
    public void registerThenQueryThroughTheFcmAdapter() throws Exception {
        initialize(SENDER_ID);
        loginGuest().success();
        String userId = Gamebase.getUserID();

        assertNull(call(cb -> Gamebase.Push.registerPush(activity, new PushConfiguration(true, true, false), cb)));
        JSONObject token = registeredToken(userId);
        assertEquals(token.toString(), "GCM", token.getString("pushType"));
        assertTrue(token.getBoolean("isNotificationAgreement"));
        assertTrue(token.getBoolean("isAdAgreement"));
        assertFalse(token.getBoolean("isNightAdAgreement"));

        Result<PushConfiguration> query = new Result<>();
        Gamebase.Push.queryPush(activity, query::set);
        PushConfiguration configuration = query.success();
        assertTrue(configuration.pushEnabled);
        assertTrue(configuration.adAgreement);
        assertFalse(configuration.adAgreementNight);
    }

    @Test
    public void aMissingSenderIdIsAParameterError() {
        initialize(null);
        loginGuest().success();
        GamebaseException error = call(cb -> Gamebase.Push.registerPush(activity, new PushConfiguration(true, false, false), cb));
        assertEquals(3, error.getCode());
        assertTrue(error.toString(), error.toString().contains("SenderId is empty"));
    }

    @Test
    public void tencentAdapterChecksItsKeysAndRegistersWithXg() throws Exception {
        assertTrue(PushProvider.newPushable("FCM") instanceof PushFCMAdapter);
        Pushable tencent = PushProvider.newPushable("TENCENT");
        assertTrue(tencent instanceof PushTencentAdapter);
        tencent.init();

        Map<String, Object> settings = new HashMap<>();
        settings.put("appKey", "tencent-app-push");
        settings.put("activity", activity);
        settings.put("uid", "tc-user-1");
        settings.put("pushType", "TENCENT");
        settings.put("accessId", "2100000001");
        settings.put("isNotificationAgreement", true);
        settings.put("isAdAgreement", false);
        settings.put("isNightAdAgreement", false);
        GamebaseException missingKey = register(tencent, settings);
        assertEquals(3, missingKey.getCode());
        assertTrue(missingKey.toString(), missingKey.toString().contains("AccessKey is empty"));

        settings.put("accessKey", "A1B2C3D4E5");
        assertNull(register(tencent, settings));
        List<JSONObject> tokens = server.tokens("tencent-app-push");
        assertEquals(1, tokens.size());
        assertEquals("TENCENT", tokens.get(0).getString("pushType"));
        assertEquals("tc-user-1", tokens.get(0).getString("uid"));
    }

    private static GamebaseException register(Pushable pushable, Map<String, Object> settings) {
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        AtomicReference<GamebaseException> error = new AtomicReference<>();
        pushable.registerPush(settings, new Pushable.PushCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onError(GamebaseException e) {
                error.set(e);
                done.set(true);
            }
        });
        waitFor(done::get);
        return error.get();
    }
}
