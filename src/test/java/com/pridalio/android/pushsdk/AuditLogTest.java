package com.pridalio.android.pushsdk;

import static com.pridalio.android.pushsdk.PushSdkTestSupport.SENDER_ID;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.app;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.register;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.server;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridalio.stubs.StubHosts;
import com.pridalio.stubs.logncrash.LogNCrashCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Failures are audited to the LogNCrash collector (AuditLogSender, POST /v2/log). */
@RunWith(RobolectricTestRunner.class)
public class AuditLogTest {
    private static final String LOG_HOST = "api-logncrash.cloud.pridalio.com";

    @After
    public void removeCollector() {
        StubHosts.remove(LOG_HOST);
    }

    @Test
    public void aRegistrationThePushServerRefusesIsAuditedWithItsRequestAndAnswer() throws Exception {
        server();
        LogNCrashCollector collector = new LogNCrashCollector();
        collector.addProject("YOUR_LOGNCRASH_APPKEY", true, true, true, null);
        StubHosts.https(LOG_HOST, collector);
        // The push server refuses a token without a user id.
        PushParams params = new PushParams.Builder(app(), "auditKey", "", PushType.gcm(SENDER_ID)).build();

        assertEquals(PushSdk.ERROR_SERVER_FAIL, register(params).getCode());
        waitFor("audit log", () -> !collector.entries().isEmpty());
        JSONObject entry = collector.entries().get(0);
        assertEquals("REGISTER", entry.getString("logType"));
        assertEquals("ERROR", entry.getString("logLevel"));
        assertEquals("[Fail] Failed to register with push server", entry.getString("body"));
        assertEquals("auditKey", entry.getString("appKey"));
        assertEquals("push-sdk", entry.getString("logSource"));
        assertTrue(new JSONObject(entry.getString("responseBody")).toString().contains("uid is required"));
        assertEquals(entry.getString("deviceToken"), new JSONObject(entry.getString("requestBody")).getString("token"));
    }
}
