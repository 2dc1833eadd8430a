package com.pridalio.android.logncrash;

import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntries;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntry;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pridalio.stubs.logncrash.LogNCrashCollector;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job: the Unity bridge (initialize with a Unity version, sendUnityMessage, the isCrash callback). */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    private static final String KEY = "lnc-unity";
    private LogNCrashCollector collector;

    @Before
    public void setUp() throws Exception {
        LogNCrashTestSupport.freshProcess();
        UnityPlayer.SENT_MESSAGES.clear();
        collector = new LogNCrashCollector().start();
        collector.addProject(KEY, true, true, true, Collections.<String>emptyList());
    }

    @After
    public void tearDown() throws Exception {
        LogNCrashTestSupport.endProcess(collector);
    }

    @Test
    public void unityCrashIsSentAndSignalledToTheGame() throws Exception {
        assertFalse(ToastLog.sendUnityMessage("INFO", "GameLog", "before init", ""));
        Application app = RuntimeEnvironment.getApplication();
        LogNCrashTestSupport.giveDeviceAnId(app);
        assertTrue(ToastLog.initialize(app, collector.address(), 0, KEY, "1.4", false, "2021.3.5f1"));
        String firstSession = awaitEntry(collector, field("logType", "SESSION"), 10000).getString("SessionID");

        assertTrue(ToastLog.sendUnityMessage("INFO", "GameLog", "level loaded", ""));
        assertTrue(ToastLog.sendUnityMessage("FATAL", "CRASH", "NullReferenceException: hero", "c3RhY2sgb2YgdGhlIGdhbWU="));

        JSONObject log = awaitEntry(collector, field("body", "level loaded"), 10000);
        assertEquals("GameLog", log.getString("logType"));
        assertEquals("2021.3.5f1", log.getString("Unity"));
        assertFalse(log.has("DmpData"));
        JSONObject crash = awaitEntry(collector, field("body", "NullReferenceException: hero"), 10000);
        assertNotNull(collector.entries().toString(), crash);
        assertEquals("FATAL", crash.getString("logLevel"));
        assertEquals("unity-cs", crash.getString("CrashStyle"));
        assertEquals("c3RhY2sgb2YgdGhlIGdhbWU=", crash.getString("DmpData"));

        // a Unity crash closes the session: a new one follows it
        List<JSONObject> sessions = awaitEntries(collector, field("logType", "SESSION"), 2, 10000);
        assertEquals(2, sessions.size());
        assertNotEquals(firstSession, sessions.get(1).getString("SessionID"));

        long end = System.currentTimeMillis() + 5000;
        while (UnityPlayer.SENT_MESSAGES.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        List<String[]> sent = new ArrayList<>(UnityPlayer.SENT_MESSAGES);
        assertEquals(1, sent.size());
        assertArrayEquals(new String[] {"LogNCrashManager", "PluginCallback", "isCrash"}, sent.get(0));
    }
}
