package com.pridalio.android.logncrash;

import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntries;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntry;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.pridalio.stubs.StubHosts;
import com.pridalio.stubs.logncrash.LogNCrashCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Job: NetworkInsightThread fetches the app key's settings from the settings server
 * (http://settings.example, mapped to the stand-in), caches them, and sends latency probes of the
 * URLs they name; the settings decide which entries LogSendThread sends.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkInsightTest {

    private static final String KEY = "lnc-insights";
    private LogNCrashCollector collector;
    private Application app;

    @Before
    public void setUp() throws Exception {
        LogNCrashTestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        LogNCrashTestSupport.giveDeviceAnId(app);
        collector = new LogNCrashCollector().start();
        StubHosts.http("settings.example", collector);
    }

    @After
    public void tearDown() throws Exception {
        LogNCrashTestSupport.endProcess();
        StubHosts.remove("settings.example");
        collector.stop();
    }

    private File cachedSettings() {
        return new File(Environment.getExternalStorageDirectory(), "logncrashAndroid/" + KEY + "/lnc_settings.data");
    }

    @Test
    public void settingsAreFetchedCachedAndTheirUrlsProbed() throws Exception {
        List<String> urls = Arrays.asList(collector.address() + "/probe/login", collector.address() + "/probe/shop");
        collector.addProject(KEY, false, true, true, urls);
        assertTrue(ToastLog.initialize(app, collector.address(), 0, KEY, "1.0"));

        List<JSONObject> probes = awaitEntries(collector, field("logType", "NETWORKINSIGHTS"), 2, 10000);
        assertEquals(collector.entries().toString(), 2, probes.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(urls.get(i), probes.get(i).getString("Url"));
            assertEquals("200", probes.get(i).getString("Status"));
            assertTrue(Integer.parseInt(probes.get(i).getString("Latency")) >= 0);
        }
        assertEquals(Arrays.asList("/probe/login", "/probe/shop"), collector.probes());
        assertEquals(Arrays.asList(KEY), collector.settingsRequests());

        JSONObject cached = new JSONObject(new String(Files.readAllBytes(cachedSettings().toPath()), StandardCharsets.UTF_8));
        assertFalse(cached.getBoolean("logStatus"));
        assertTrue(cached.getBoolean("crashStatus"));
        assertEquals(2, cached.getJSONArray("urls").length());

        // plain logs are off for this app key, crash logs on
        ToastLog.info("plain log");
        ToastLog.crash("crash log", new RuntimeException("x"));
        assertNotNull(awaitEntry(collector, field("body", "crash log"), 10000));
        assertEquals(0, awaitEntries(collector, field("body", "plain log"), 1, 0).size());
    }

    @Test
    public void cachedSettingsApplyWhenTheServerCannotBeReached() throws Exception {
        collector.addProject(KEY, false, true, true, null);
        ToastLog.initialize(app, collector.address(), 0, KEY, "1.0");
        ToastLog.crash("first run", new RuntimeException("x"));
        assertNotNull(awaitEntry(collector, field("body", "first run"), 10000));

        LogNCrashTestSupport.freshProcess();
        StubHosts.remove("settings.example");
        ToastLog.initialize(app, collector.address(), 0, KEY, "1.0");
        ToastLog.info("plain log");
        ToastLog.crash("second run", new RuntimeException("y"));
        assertNotNull(awaitEntry(collector, field("body", "second run"), 10000));
        assertEquals(0, awaitEntries(collector, field("body", "plain log"), 1, 0).size());
        assertEquals(1, collector.settingsRequests().size());
    }
}
