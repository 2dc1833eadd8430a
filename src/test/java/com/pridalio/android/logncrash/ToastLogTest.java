package com.pridalio.android.logncrash;

import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntry;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.pridalio.stubs.logncrash.LogNCrashCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ToastLogTest {

    private LogNCrashCollector collector;
    private Application app;

    @Before
    public void setUp() throws Exception {
        LogNCrashTestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        LogNCrashTestSupport.giveDeviceAnId(app);
        collector = new LogNCrashCollector().start();
        collector.addProject("lnc-app", true, true, true, Collections.<String>emptyList());
    }

    @After
    public void tearDown() throws Exception {
        LogNCrashTestSupport.stopSendThread();
        collector.stop();
    }

    @Test
    public void logCallsReachTheCollector() throws Exception {
        assertTrue(ToastLog.initialize(app, collector.address(), 0, "lnc-app", "1.2.3"));
        ToastLog.setUserID("user-7");
        ToastLog.addCustomField("stage", "boss");
        ToastLog.info("hello collector");

        JSONObject entry = awaitEntry(collector, field("body", "hello collector"), 5000);
        assertNotNull(collector.entries().toString(), entry);
        assertEquals("INFO", entry.getString("logLevel"));
        assertEquals("user-7", entry.getString("UserID"));
        assertEquals("boss", entry.getString("stage"));
        assertEquals("1.2.3", entry.getString("projectVersion"));
        System.out.println(collector.entries());
    }
}
