package com.pridalio.android.logncrash;

import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntries;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntry;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pridalio.stubs.logncrash.LogNCrashCollector;

import org.json.JSONArray;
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

/** Job: entries that fail to send are kept in the app's files and sent at the next start. */
@RunWith(RobolectricTestRunner.class)
public class LogReplayTest {

    private static final String KEY = "lnc-replay";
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

    private File savedLogs(String appKey) {
        return new File(app.getFilesDir(), "logncrashAndroid/" + appKey + "/lnc_android_log.txt");
    }

    /** The saved entries, once the file holds one whose body is given (null after 5 s). */
    private JSONArray awaitSaved(String appKey, String body) throws Exception {
        File file = savedLogs(appKey);
        for (int i = 0; i < 100; i++) {
            if (file.exists()) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.contains(body)) {
                    return new JSONArray("[" + text.substring(0, text.length() - 1) + "]");
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void entriesKeptWhileTheCollectorIsDownAreSentAtTheNextStart() throws Exception {
        collector.setAvailable(false);
        assertTrue(ToastLog.initialize(app, collector.address(), 0, KEY, "1.0"));
        ToastLog.warn("kept while offline");
        assertNotNull(awaitSaved(KEY, "kept while offline"));

        LogNCrashTestSupport.freshProcess();
        collector.setAvailable(true);
        assertTrue(ToastLog.initialize(app, collector.address(), 0, KEY, "1.0"));

        JSONObject replayed = awaitEntry(collector, field("body", "kept while offline"), 10000);
        assertNotNull(collector.entries().toString(), replayed);
        assertEquals("WARN", replayed.getString("logLevel"));
        assertEquals("1", replayed.getString("errorRate"));
        assertFalse(savedLogs(KEY).exists());
    }

    @Test
    public void keptEntriesOverOneMegabyteAreAllSentAtTheNextStart() throws Exception {
        collector.setAvailable(false);
        assertTrue(ToastLog.initialize(app, collector.address(), 0, KEY, "1.0"));
        char[] filler = new char[400 * 1024];
        Arrays.fill(filler, 'x');
        for (int i = 0; i < 3; i++) {
            ToastLog.warn("large " + i + " " + new String(filler));
        }
        assertNotNull(awaitSaved(KEY, "large 2 "));

        LogNCrashTestSupport.freshProcess();
        collector.setAvailable(true);
        assertTrue(ToastLog.initialize(app, collector.address(), 0, KEY, "1.0"));
        assertEquals(3, awaitEntries(collector, e -> e.optString("body").startsWith("large "), 3, 10000).size());
    }

    @Test
    public void entriesTheCollectorRefusesAreKeptWithTheirRetryCount() throws Exception {
        assertTrue(ToastLog.initialize(app, collector.address(), 0, "lnc-unknown", "1.0"));
        ToastLog.error("for an unknown project");

        JSONArray saved = awaitSaved("lnc-unknown", "for an unknown project");
        assertNotNull(saved);
        JSONObject entry = saved.getJSONObject(saved.length() - 1);
        assertEquals("for an unknown project", entry.getString("body"));
        assertEquals("1", entry.getString("errorRate"));
    }
}
