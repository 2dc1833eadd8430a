package com.pridalio.android.logncrash;

import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntries;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntry;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Bundle;

import com.pridalio.stubs.logncrash.LogNCrashCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Job: a session log when the app's first Activity starts the SDK, and none for later Activities. */
@RunWith(RobolectricTestRunner.class)
public class SessionLogTest {

    private static final String KEY = "lnc-session";
    private static String collectorAddress;
    private LogNCrashCollector collector;

    /** An app's first screen, which starts the SDK. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ToastLog.initialize(getApplication(), collectorAddress, 0, KEY, "5.0");
        }
    }

    @Before
    public void setUp() throws Exception {
        collector = LogNCrashTestSupport.freshProcessAndCollector(RuntimeEnvironment.getApplication(), KEY);
        collectorAddress = collector.address();
    }

    @After
    public void tearDown() throws Exception {
        LogNCrashTestSupport.endProcess(collector);
    }

    @Test
    public void firstActivitySendsOneSessionLog() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();
        ToastLog.info("marker");
        awaitEntry(collector, field("body", "marker"), 10000);

        JSONObject session = awaitEntry(collector, field("logType", "SESSION"), 0);
        assertNotNull(collector.entries().toString(), session);
        assertEquals("Session created", session.getString("body"));
        assertEquals(session.getString("SessionID"), awaitEntry(collector, field("body", "marker"), 0).getString("SessionID"));
        assertEquals(1, awaitEntries(collector, e -> e.optString("body").contains("Session created"), 1, 0).size());
    }

    @Test
    public void restoredActivityWithoutASessionSendsOneUnderItsSavedId() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        Bundle saved = new Bundle();
        saved.putBoolean("sendSessionLog", false);
        saved.putString("SessionID", "SAVED-SESSION-9");
        Robolectric.buildActivity(Activity.class).create(saved);

        JSONObject session = awaitEntry(collector, field("body", "Nelo2 Session created"), 10000);
        assertNotNull(collector.entries().toString(), session);
        assertEquals("NeloInit", session.getString("logType"));
        assertEquals("DEBUG", session.getString("logLevel"));
        assertEquals("SAVED-SESSION-9", session.getString("SessionID"));
    }
}
