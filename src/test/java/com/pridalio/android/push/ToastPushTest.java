package com.pridalio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.fcm.FirebaseMessageReceiver;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.stubs.push.PushServerStub;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tencent.android.tpush.XGPushConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** ToastPush initialize, token register/query/unregister, tenant, user tags, new tokens. */
@RunWith(RobolectricTestRunner.class)
public class ToastPushTest {

    private static final String APP_KEY = PushTestState.APP_KEY;

    private Application app;
    private PushServerStub server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushTestState.setUp(app);
        ToastSdk.setUserId("user-1");
    }

    @After
    public void tearDown() throws Exception {
        PushTestState.reset();
    }

    private void initialize(String pushType) {
        ToastPushConfiguration configuration = ToastPushConfiguration.newBuilder(app, APP_KEY)
                .setServiceZone(ServiceZone.ALPHA)
                .setCountry("KR")
                .setLanguage("ko")
                .build();
        ToastPush.initialize(pushType, configuration);
    }

    /** Registers and answers [result, tokenInfo]. */
    private Object[] register(ToastPushAgreement agreement) throws Exception {
        final AtomicReference<Object[]> answer = new AtomicReference<>();
        ToastPush.registerToken(app, agreement, (result, tokenInfo) -> answer.set(new Object[]{result, tokenInfo}));
        PushTestState.await(() -> answer.get() != null);
        return answer.get();
    }

    private PushResult query(AtomicReference<TokenInfo> info) throws Exception {
        final AtomicReference<PushResult> answer = new AtomicReference<>();
        ToastPush.queryTokenInfo(app, (result, tokenInfo) -> {
            info.set(tokenInfo);
            answer.set(result);
        });
        PushTestState.await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void registerTokenWithAgreementRegistersProviderTokenAndSavesAgreement() throws Exception {
        assertFalse(ToastPush.isInitialized());
        initialize("FCM");
        assertTrue(ToastPush.isInitialized());

        Object[] answer = register(ToastPushAgreement.newBuilder(true)
                .setAllowAdvertisements(false).setAllowNightAdvertisements(true).build());

        PushResult result = (PushResult) answer[0];
        TokenInfo tokenInfo = (TokenInfo) answer[1];
        assertTrue(result.toString(), result.isSuccess());
        String token = PushPreferences.getPreferences(app).getToken(app, "FCM");
        assertEquals(token, tokenInfo.getToken());
        assertEquals("user-1", tokenInfo.getUserId());
        JSONObject stored = server.getToken(APP_KEY, token);
        assertEquals("FCM", stored.getString("pushType"));
        assertEquals("user-1", stored.getString("uid"));
        assertEquals("KR", stored.getString("country"));
        assertTrue(stored.getBoolean("isNotificationAgreement"));
        assertFalse(stored.getBoolean("isAdAgreement"));
        assertTrue(stored.getBoolean("isNightAdAgreement"));
        ToastPushAgreement saved = PushPreferences.getPreferences(app).getAgreement(app, "FCM");
        assertTrue(saved.allowNotifications());
        assertFalse(saved.allowAdvertisements());
        assertEquals("user-1", PushPreferences.getPreferences(app).getUserId());

        // Registering again without an agreement keeps the one the server has for the token.
        assertTrue(((PushResult) register(null)[0]).isSuccess());
        assertFalse(server.getToken(APP_KEY, token).getBoolean("isAdAgreement"));
    }

    @Test
    public void initializeWithTencentRegistersTheXgToken() throws Exception {
        XGPushConfig.setAccessId(app, 2100000001L);
        XGPushConfig.setAccessKey(app, "A1B2C3D4E5F6");
        initialize("TENCENT");
        assertTrue(ToastPush.isInitialized());

        Object[] answer = register(ToastPushAgreement.newBuilder(false).build());

        assertTrue(answer[0].toString(), ((PushResult) answer[0]).isSuccess());
        String token = PushPreferences.getPreferences(app).getToken(app, "TENCENT");
        assertTrue(token, token.endsWith(Long.toHexString(2100000001L)));
        assertEquals("TENCENT", server.getToken(APP_KEY, token).getString("pushType"));
        assertFalse(server.getToken(APP_KEY, token).getBoolean("isNotificationAgreement"));
    }

    @Test
    public void tenantTokensCarryTheTenantSuffix() throws Exception {
        initialize("FCM");
        ToastPush.setTenant(new ToastPushTenant.Builder("tenant-7").setUserId("tenant-user").build());

        Object[] answer = register(ToastPushAgreement.newBuilder(true).build());

        assertTrue(((PushResult) answer[0]).isSuccess());
        String token = PushPreferences.getPreferences(app).getToken(app, "FCM");
        JSONObject stored = server.getToken(APP_KEY, token + "#tenant=tenant-7");
        assertEquals("tenant-user", stored.getString("uid"));
        assertEquals(token + "#tenant=tenant-7", ((TokenInfo) answer[1]).getToken());
        // a tenant's registration leaves the stored user id alone
        assertNull(PushPreferences.getPreferences(app).getUserId());
        AtomicReference<TokenInfo> info = new AtomicReference<>();
        assertTrue(query(info).isSuccess());
        assertEquals("tenant-user", info.get().getUserId());
    }

    @Test
    public void queryAndUnregisterToken() throws Exception {
        initialize("FCM");
        AtomicReference<TokenInfo> info = new AtomicReference<>();
        assertEquals(105, query(info).getCode());   // never registered: no request

        register(ToastPushAgreement.newBuilder(true).build());
        String token = PushPreferences.getPreferences(app).getToken(app, "FCM");
        assertTrue(query(info).isSuccess());
        assertEquals(token, info.get().getToken());
        assertEquals("ko", info.get().getLanguage());
        assertNotNull(info.get().getActivatedDateTime());

        final AtomicReference<Object[]> answer = new AtomicReference<>();
        ToastPush.unregisterToken(app, (result, unregistered) -> answer.set(new Object[]{result, unregistered}));
        PushTestState.await(() -> answer.get() != null);
        assertTrue(((PushResult) answer.get()[0]).isSuccess());
        assertEquals(token, answer.get()[1]);
        assertNull(server.getToken(APP_KEY, token));
        assertNull(PushPreferences.getPreferences(app).getToken(app, "FCM"));
        assertNull(PushPreferences.getPreferences(app).getUserId());
        assertEquals(105, query(info).getCode());
    }

    @Test
    public void tokenUnknownToTheServerIsNotRegisteredAndOtherErrorsAreServerErrors() throws Exception {
        initialize("FCM");
        register(ToastPushAgreement.newBuilder(true).build());
        server.reset();

        AtomicReference<TokenInfo> info = new AtomicReference<>();
        assertEquals(105, query(info).getCode());
        assertNull(info.get());

        final AtomicReference<PushResult> unregistered = new AtomicReference<>();
        ToastPush.unregisterToken(app, (result, token) -> unregistered.set(result));
        PushTestState.await(() -> unregistered.get() != null);
        assertEquals(104, unregistered.get().getCode());
        assertEquals(40401, ((ToastPushException) unregistered.get().getCause()).getCode());
        // the stored token stays after a failed unregister
        assertNotNull(PushPreferences.getPreferences(app).getToken(app, "FCM"));
    }

    @Test
    public void callsBeforeInitializeAnswerNotInitialized() throws Exception {
        Object[] answer = register(null);
        assertEquals(PushResultCode.NOT_INITIALIZE, ((PushResult) answer[0]).getCode());
        assertNull(answer[1]);
        final AtomicReference<PushResult> tags = new AtomicReference<>();
        ToastPush.getUserTag((result, tagIds) -> tags.set(result));
        PushTestState.await(() -> tags.get() != null);
        assertEquals(PushResultCode.NOT_INITIALIZE, tags.get().getCode());
    }

    private Object[] tags(String action, Set<String> tagIds) throws Exception {
        final AtomicReference<Object[]> answer = new AtomicReference<>();
        com.pridalio.android.push.tag.UserTagCallback callback =
                (result, ids) -> answer.set(new Object[]{result, ids});
        switch (action) {
            case "GET": ToastPush.getUserTag(callback); break;
            case "SET": ToastPush.setUserTag(tagIds, callback); break;
            case "ADD": ToastPush.addUserTag(tagIds, callback); break;
            case "REMOVE": ToastPush.removeUserTag(tagIds, callback); break;
            default: ToastPush.removeAllTags(callback); break;
        }
        PushTestState.await(() -> answer.get() != null);
        assertTrue(answer.get()[0].toString(), ((PushResult) answer.get()[0]).isSuccess());
        return answer.get();
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void userTagsAreSetAddedRemovedAndCleared() throws Exception {
        initialize("FCM");
        register(ToastPushAgreement.newBuilder(true).build());

        assertEquals(set("vip", "kr"), tags("SET", set("vip", "kr"))[1]);
        assertEquals(set("vip", "kr", "event"), tags("ADD", set("event"))[1]);
        assertEquals(set("kr", "event"), tags("REMOVE", set("vip"))[1]);
        assertEquals(set("kr", "event"), tags("GET", null)[1]);
        assertEquals(set("kr", "event"), server.getTagIds(APP_KEY, "user-1"));
        assertEquals(Collections.emptySet(), tags("REMOVE_ALL", null)[1]);
        assertEquals(Collections.emptySet(), server.getTagIds(APP_KEY, "user-1"));
        // setting no tags removes them all as well
        tags("ADD", set("a"));
        assertEquals(Collections.emptySet(), tags("SET", Collections.<String>emptySet())[1]);
    }

    @Test
    public void userTagsOfAnUnknownUserAnswerUserIdNotRegistered() throws Exception {
        initialize("FCM");
        final AtomicReference<PushResult> answer = new AtomicReference<>();
        ToastPush.addUserTag(set("a"), (result, ids) -> answer.set(result));
        PushTestState.await(() -> answer.get() != null);
        assertEquals(PushResultCode.USER_ID_NOT_REGISTERED, answer.get().getCode());
        assertEquals("UserId not found.", answer.get().getMessage());

        ToastSdk.setUserId(null);
        answer.set(null);
        ToastPush.getUserTag((result, ids) -> answer.set(result));
        PushTestState.await(() -> answer.get() != null);
        assertEquals(PushResultCode.USER_ID_NOT_REGISTERED, answer.get().getCode());
        assertEquals("User ID is not set.", answer.get().getMessage());
    }

    @Test
    public void userIdChangeReRegistersTheToken() throws Exception {
        initialize("FCM");
        register(ToastPushAgreement.newBuilder(true).setAllowAdvertisements(true).build());
        String token = PushPreferences.getPreferences(app).getToken(app, "FCM");

        ToastSdk.setUserId("user-2");

        PushTestState.await(() -> "user-2".equals(server.getToken(APP_KEY, token).getString("uid")));
        PushTestState.await(() -> "user-2".equals(PushPreferences.getPreferences(app).getUserId()));
        // the agreement the server had is kept
        assertTrue(server.getToken(APP_KEY, token).getBoolean("isAdAgreement"));
    }

    @Test
    public void newFcmTokenReplacesTheRegisteredOne() throws Exception {
        initialize("FCM");
        register(ToastPushAgreement.newBuilder(true).setAllowAdvertisements(true).build());
        String oldToken = PushPreferences.getPreferences(app).getToken(app, "FCM");

        FirebaseInstanceId.getInstance().deleteInstanceId();
        String newToken = FirebaseInstanceId.getInstance().getToken();
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", newToken);
        Robolectric.buildService(FirebaseMessageReceiver.class, intent).create().startCommand(0, 1);

        PushTestState.await(() -> newToken.equals(PushPreferences.getPreferences(app).getToken(app, "FCM")));
        assertNull(server.getToken(APP_KEY, oldToken));
        assertEquals("user-1", server.getToken(APP_KEY, newToken).getString("uid"));
        assertTrue(server.getToken(APP_KEY, newToken).getBoolean("isAdAgreement"));
    }
}
