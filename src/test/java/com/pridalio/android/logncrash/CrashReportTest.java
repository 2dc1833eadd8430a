package com.pridalio.android.logncrash;

import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntries;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.awaitEntry;
import static com.pridalio.android.logncrash.LogNCrashTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.util.Base64;

import com.pridalio.android.logncrash.internal.CrashReportDialog;
import com.pridalio.android.logncrash.internal.CrashReportMode;
import com.pridalio.android.logncrash.internal.ReportConfig;
import com.pridalio.stubs.logncrash.LogNCrashCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job: an uncaught exception is reported as the Application's @ReportConfig says (silent, dialog,
 * none); in dialog mode CrashReportDialog asks, and its OK sends the crash log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessKillShadow.class)
public class CrashReportTest {

    @ReportConfig(crashReportMode = CrashReportMode.SLIENT)
    public static class SilentApp extends Application {
    }

    @ReportConfig(crashReportMode = CrashReportMode.DIALOG, dialogTitle = android.R.string.dialog_alert_title)
    public static class DialogApp extends Application {
    }

    @ReportConfig(crashReportMode = CrashReportMode.NONE)
    public static class QuietApp extends Application {
    }

    private static final String KEY = "lnc-crash";
    private final List<Throwable> passedOn = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler original;
    private LogNCrashCollector collector;

    @Before
    public void setUp() throws Exception {
        original = Thread.getDefaultUncaughtExceptionHandler();
        // what the platform's handler would do with the crash (end the process) is only recorded
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        LogNCrashTestSupport.freshProcess();
        collector = new LogNCrashCollector().start();
        collector.addProject(KEY, true, true, true, Collections.<String>emptyList());
        ProcessKillShadow.killedPid = null;
    }

    @After
    public void tearDown() throws Exception {
        LogNCrashTestSupport.endProcess();
        Thread.setDefaultUncaughtExceptionHandler(original);
        ShadowPausedAsyncTask.overrideExecutor(null);
        collector.stop();
    }

    private Application start() {
        Application app = RuntimeEnvironment.getApplication();
        LogNCrashTestSupport.giveDeviceAnId(app);
        assertTrue(ToastLog.initialize(app, collector.address(), 0, KEY, "3.1"));
        return app;
    }

    private static void crashIn(String threadName, RuntimeException crash) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw crash;
        }, threadName);
        t.start();
        t.join(10000);
    }

    @Test
    @Config(application = SilentApp.class)
    public void silentModeSendsTheCrashAndPassesItOn() throws Exception {
        start();
        IllegalStateException crash = new IllegalStateException("boom in silent mode");
        crashIn("game-loop", crash);

        JSONObject entry = awaitEntry(collector, field("logType", "CRASH"), 10000);
        assertNotNull(collector.entries().toString(), entry);
        assertEquals("java.lang.IllegalStateException: boom in silent mode", entry.getString("body"));
        assertEquals("FATAL", entry.getString("logLevel"));
        String dump = new String(Base64.decode(entry.getString("DmpData"), Base64.DEFAULT));
        assertTrue(dump, dump.contains("MODEL: ") && dump.contains("at " + CrashReportTest.class.getName()));
        assertEquals(Collections.singletonList(crash), passedOn);
    }

    @Test
    @Config(application = QuietApp.class)
    public void noneModeSendsNothing() throws Exception {
        start();
        RuntimeException crash = new RuntimeException("boom unreported");
        crashIn("game-loop", crash);
        ToastLog.info("after the crash");

        assertNotNull(awaitEntry(collector, field("body", "after the crash"), 10000));
        assertEquals(0, awaitEntries(collector, field("logType", "CRASH"), 1, 0).size());
        assertEquals(Collections.singletonList(crash), passedOn);
    }

    @Test
    @Config(application = DialogApp.class)
    public void dialogModeAsksAndOkSendsTheCrash() throws Exception {
        Application app = start();
        List<Throwable> taskErrors = new CopyOnWriteArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            try {
                r.run();
            } catch (Throwable t) {
                taskErrors.add(t);
            }
        });
        String crashedSession = sessionOfLastEntry();
        crashIn("game-loop", new IllegalArgumentException("boom with a dialog"));

        // the crashed process asked for the dialog, then ended; nothing was sent yet
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertNotNull(asked);
        assertEquals(CrashReportDialog.class.getName(), asked.getComponent().getClassName());
        assertEquals(android.os.Process.myPid(), (int) ProcessKillShadow.killedPid);
        assertTrue(passedOn.isEmpty());

        // a new process: the app initializes again, Android delivers the (parcelled) Intent
        LogNCrashTestSupport.freshProcess();
        start();
        Parcel parcel = Parcel.obtain();
        asked.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Robolectric.buildActivity(CrashReportDialog.class, delivered).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(android.R.string.dialog_alert_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        JSONObject entry = awaitEntry(collector, field("logType", "CRASH"), 10000);
        assertNotNull(collector.entries().toString(), entry);
        assertEquals("java.lang.IllegalArgumentException: boom with a dialog", entry.getString("body"));
        assertEquals(crashedSession, entry.getString("SessionID"));
        assertTrue(new String(Base64.decode(entry.getString("DmpData"), Base64.DEFAULT)).contains("boom with a dialog"));
    }

    /** The session id that the running SDK puts on its entries (from its session log). */
    private String sessionOfLastEntry() throws Exception {
        JSONObject session = awaitEntry(collector, field("logType", "SESSION"), 10000);
        assertNotNull(session);
        return session.getString("SessionID");
    }
}
