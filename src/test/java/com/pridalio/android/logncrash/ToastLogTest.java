package com.pridalio.android.logncrash;

import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntries;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntry;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pridalio.android.logncrash.internal.NeloLog;
import com.pridalio.android.logncrash.internal.NeloTransport;
import com.pridalio.stubs.logncrash.LogNCrashCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

/** Job: ToastLog.initialize and the log calls, through LogQueue and LogSendThread to the collector. */
@RunWith(RobolectricTestRunner.class)
public class ToastLogTest {

    private static final String KEY = "lnc-app";
    private LogNCrashCollector collector;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        collector = LogNCrashTestSupport.freshProcessAndCollector(app, KEY);
    }

    @After
    public void tearDown() throws Exception {
        LogNCrashTestSupport.endProcess(collector);
    }

    @Test
    public void logCallsReachTheCollector() throws Exception {
        assertTrue(ToastLog.initialize(app, collector.address(), 0, KEY, "1.2.3"));
        // the radio buffer, not the events one, goes with each entry (no logcat runs here to show it)
        ToastLog.setEnableLogcatRadio(true);
        NeloTransport transport = ((NeloLog) LogNCrashTestSupport.getStatic("instance")).getLogData();
        assertTrue(transport.logcatRadio);
        assertFalse(transport.logcatEvents);
        ToastLog.setUserID("user-7");
        ToastLog.addCustomField("stage", "boss");
        ToastLog.addCustomField("UserID", "forged");      // reserved: refused
        ToastLog.setLogType("gameplay");
        ToastLog.setLogSource("client");
        ToastLog.debug("d1");
        ToastLog.info("i1");
        ToastLog.warn("w1");
        ToastLog.error("e1", new IllegalStateException("handled one"));
        ToastLog.fatal("f1");
        ToastLog.removeCustomField("stage");
        ToastLog.crash("c1", new RuntimeException("reported"));

        List<JSONObject> sent = awaitEntries(collector, e -> !"SESSION".equals(e.optString("logType")), 6, 10000);
        assertEquals(sent.toString(), 6, sent.size());
        String[] levels = {"DEBUG", "INFO", "WARN", "ERROR", "FATAL", "FATAL"};
        for (int i = 0; i < 6; i++) {
            JSONObject entry = sent.get(i);
            assertEquals(levels[i], entry.getString("logLevel"));
            assertEquals(KEY, entry.getString("projectName"));
            assertEquals("1.2.3", entry.getString("projectVersion"));
            assertEquals("user-7", entry.getString("UserID"));
            assertEquals("client", entry.getString("logSource"));
        }
        assertEquals("i1", sent.get(1).getString("body"));
        assertEquals("gameplay", sent.get(1).getString("logType"));
        assertEquals("boss", sent.get(1).getString("stage"));
        assertEquals("HANDLED", sent.get(3).getString("logType"));
        assertTrue(new String(android.util.Base64.decode(sent.get(3).getString("DmpData"), 0))
                .contains("IllegalStateException: handled one"));
        assertEquals("CRASH", sent.get(5).getString("logType"));
        assertEquals("c1", sent.get(5).getString("body"));
        assertFalse(sent.get(5).has("stage"));
        assertEquals(collector.address() + "/v2/log", ToastLog.getCollectorAddr());
    }

    @Test
    public void eachInitializeFormStartsTheSdk() throws Exception {
        int port = Integer.parseInt(collector.address().replaceAll(".*:", ""));
        // the port argument replaces the address's own port
        assertTrue(ToastLog.initialize(app, "http://127.0.0.1:1", port, KEY, "2.0", "u-six"));
        assertEquals(port, ToastLog.getCollectorPort());
        ToastLog.info("six");
        assertEquals("u-six", awaitEntry(collector, field("body", "six"), 10000).getString("UserID"));

        LogNCrashTestSupport.freshProcess();
        assertTrue(ToastLog.initialize(app, collector.address(), 0, KEY, "2.0", false));
        ToastLog.info("syncStart off");
        assertFalse(awaitEntry(collector, field("body", "syncStart off"), 10000).has("UserID"));

        // SyncStart holds the entries until startSendThread()
        LogNCrashTestSupport.freshProcess();
        assertTrue(ToastLog.initialize(app, collector.address(), 0, KEY, "2.0", "u-seven", true));
        ToastLog.info("held");
        assertNull(awaitEntry(collector, field("body", "held"), 1500));
        ToastLog.startSendThread();
        assertEquals("u-seven", awaitEntry(collector, field("body", "held"), 10000).getString("UserID"));

        assertFalse(ToastLog.initialize(app, "no-scheme.example", 0, KEY, "2.0"));
    }

    @Test
    public void repeatedEntriesAreSentOnceUntilDeduplicationIsOff() throws Exception {
        ToastLog.initialize(app, collector.address(), 0, KEY, "1.0");
        ToastLog.warn("same");
        ToastLog.warn("same");
        ToastLog.info("marker-1");
        awaitEntry(collector, field("body", "marker-1"), 10000);
        assertEquals(1, awaitEntries(collector, field("body", "same"), 1, 0).size());

        ToastLog.setDeduplicate(false);
        ToastLog.warn("same");
        ToastLog.warn("same");
        assertEquals(3, awaitEntries(collector, field("body", "same"), 3, 10000).size());
    }

    @Test
    public void onlyWifiSendModesHoldTheLogsOffWifi() throws Exception {
        // Robolectric's device is on a cellular network
        ToastLog.initialize(app, collector.address(), 0, KEY, "1.0");
        ToastLog.setSendMode(SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE);
        ToastLog.info("dropped off wifi");
        Object queue = LogNCrashTestSupport.getStatic("sender");
        Method size = queue.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        for (int i = 0; i < 200 && (int) size.invoke(queue) > 0; i++) {
            Thread.sleep(10);   // the send thread takes the entry after reading the send mode
        }
        ToastLog.setSendMode(SendMode.ONLY_WIFI_WITH_FILE_SAVE);
        ToastLog.info("kept off wifi");
        File saved = new File(app.getFilesDir(), "logncrashAndroid/" + KEY + "/lnc_android_log.txt");
        for (int i = 0; i < 200 && !(saved.exists() && new String(Files.readAllBytes(saved.toPath())).contains("kept off wifi")); i++) {
            Thread.sleep(50);
        }
        ToastLog.setSendMode(SendMode.ALL);
        ToastLog.info("sent on any network");
        assertNotNull(awaitEntry(collector, field("body", "sent on any network"), 10000));
        String file = new String(Files.readAllBytes(saved.toPath()));
        assertTrue(file.contains("kept off wifi"));
        assertFalse(file.contains("dropped off wifi"));
        assertNull(awaitEntry(collector, field("body", "kept off wifi"), 0));
        assertNull(awaitEntry(collector, field("body", "dropped off wifi"), 0));
    }

    @Test
    public void hostAddressIsLeftOutWhenDisabled() throws Exception {
        ToastLog.initialize(app, collector.address(), 0, KEY, "1.0");
        ToastLog.enableHost(false);
        try {
            ToastLog.info("no host");
            assertEquals("-", awaitEntry(collector, field("body", "no host"), 10000).getString("host"));
        } finally {
            ToastLog.enableHost(true);
        }
    }
}
