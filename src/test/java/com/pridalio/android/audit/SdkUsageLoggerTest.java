package com.pridalio.android.audit;

import static com.pridalio.android.CoreTestState.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pridalio.android.CoreTestState;
import com.pridalio.android.ToastCore;
import com.pridalio.stubs.core.LogCollectorServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SdkUsageLogger -> AuditLogger -> LoggerApi -> collector, once per app version. */
@RunWith(RobolectricTestRunner.class)
public class SdkUsageLoggerTest {

    private Application app;
    private LogCollectorServer collector;

    @Before
    public void setUp() {
        CoreTestState.reset();
        app = RuntimeEnvironment.getApplication();
        collector = LogCollectorServer.start();
    }

    @After
    public void tearDown() {
        collector.stop();
        CoreTestState.reset();
    }

    @Test
    public void usageIsAuditedOncePerAppVersion() throws Exception {
        SdkUsageLogger.report(app, "iap-google");
        await(() -> collector.findLogs("sdkFunction", "iap-google").size() == 1);
        JSONObject log = collector.findLogs("sdkFunction", "iap-google").get(0);
        assertEquals("sdk-audit", log.getString("logType"));
        assertEquals("INFO", log.getString("logLevel"));
        assertEquals("YOUR_APP_KEY", log.getString("projectName"));
        assertEquals(app.getPackageName(), log.getString("appID"));
        assertEquals(ToastCore.getInstance().getDeviceId(app), log.getString("deviceID"));

        SdkUsageLogger.report(app, "iap-google");          // same process
        CoreTestState.reset();                               // next launch, same app version
        SdkUsageLogger.report(app, "iap-google");
        SdkUsageLogger.report(app, "push-fcm");              // another function is reported
        await(() -> collector.findLogs("sdkFunction", "push-fcm").size() == 1);
        assertEquals(1, collector.findLogs("sdkFunction", "iap-google").size());
    }
}
