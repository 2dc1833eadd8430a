package com.pridalio.android;

import static com.pridalio.android.CoreTestState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.Logger;
import com.pridalio.android.logger.LoggerManager;
import com.pridalio.android.logger.LoggerService;
import com.pridalio.android.logger.ToastLoggerListener;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.settings.ConsoleSettings;
import com.pridalio.stubs.core.LogCollectorServer;
import com.pridalio.stubs.core.LoggerSettingsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LoggerService (the SDK's logger start: LoggerManager -> DefaultLogger ->
 * LoggerApi -> LogPipeline -> LogUploader) against the collector and settings stand-ins, reached
 * from outside its package as an app does.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerServiceTest {

    private Application app;
    private String projectKey;
    private LogCollectorServer collector;
    private LoggerSettingsServer settings;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        CoreTestState.reset();
        app = RuntimeEnvironment.getApplication();
        projectKey = "key-" + UUID.randomUUID();
        collector = LogCollectorServer.start();
        settings = LoggerSettingsServer.start();
    }

    @After
    public void tearDown() {
        Logger logger = LoggerManager.getInstance().getLogger(projectKey);
        if (logger != null) {
            CoreTestState.stopLogger(CoreTestState.field(logger, "dispatcher"));
        }
        collector.stop();
        settings.stop();
        CoreTestState.reset();
    }

    private LoggerService newService(boolean enabledCrash) {
        LoggerService service = new LoggerService(app, projectKey, ServiceZone.REAL, enabledCrash);
        service.setListener(new ToastLoggerListener() {
            @Override
            public void onSuccess(LogEntry log) {
                events.add("success:" + log.getLogMessage());
            }

            @Override
            public void onFilter(LogEntry log, LogFilter filter) {
                events.add("filter:" + log.getLogMessage() + ":" + filter.getName());
            }

            @Override
            public void onSave(LogEntry log) {
                events.add("save:" + log.getLogMessage());
            }

            @Override
            public void onError(LogEntry log, Exception exception) {
                events.add("error:" + log.getLogMessage());
            }
        });
        return service;
    }

    private static JSONObject allEnabled() throws Exception {
        return new JSONObject()
                .put("log", new JSONObject().put("enable", true))
                .put("session", new JSONObject().put("enable", true))
                .put("crash", new JSONObject().put("enable", true));
    }

    @Test
    public void logsReachCollectorAndFailedSendsAreKeptAndResent() throws Exception {
        settings.putSettings(projectKey, allEnabled());
        LoggerService service = newService(false);
        service.setUserField("team", "core");
        Logger logger = LoggerManager.getInstance().getLogger(projectKey);

        logger.info("NORMAL", "hello %s", "world");
        await(() -> events.contains("success:hello world"));
        JSONObject sent = logs("body", "hello world").get(0);
        assertEquals(projectKey, sent.getString("projectName"));
        assertEquals("INFO", sent.getString("logLevel"));
        assertEquals("core", sent.getString("team"));
        assertEquals(ToastCore.getInstance().getDeviceId(app), sent.getString("DeviceID"));

        // Collector down: the batch is saved under filesDir and reported as saved.
        collector.setAvailable(false);
        logger.warn("NORMAL", "kept for later");
        await(() -> events.contains("save:kept for later"));
        File dir = new File(app.getFilesDir(), "toast/logger/" + projectKey);
        assertTrue(dir.list().length > 0);
        assertTrue(logs("body", "kept for later").isEmpty());

        // Back online: the connectivity broadcast resends the stored logs.
        collector.setAvailable(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> logs("body", "kept for later").size() == 1);
        await(() -> dir.list().length == 0);
    }

    @Test
    public void logsKeptBeforeARestartAreResentWithTheLaterOnes() throws Exception {
        settings.putSettings(projectKey, allEnabled());
        newService(false);
        Logger logger = LoggerManager.getInstance().getLogger(projectKey);
        collector.setAvailable(false);
        logger.warn("NORMAL", "kept before restart");
        await(() -> events.contains("save:kept before restart"));

        // As at a new process start, the stored file is read back; the next batch joins that file.
        CoreTestState.forgetLogStorages();
        logger.warn("NORMAL", "kept after restart");
        await(() -> events.contains("save:kept after restart"));

        collector.setAvailable(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> logs("body", "kept after restart").size() == 1);
        await(() -> logs("body", "kept before restart").size() == 1);
    }

    @Test
    public void settingsFromConsoleAreSavedAndApplied() throws Exception {
        String probed = "https://setting-logncrash.cloud.pridalio.com/v2/" + projectKey + "/logsconf";
        String missing = "https://setting-logncrash.cloud.pridalio.com/unknown";
        settings.putSettings(projectKey, allEnabled()
                .put("logLevelFilter", new JSONObject().put("enable", true).put("logLevel", "WARN"))
                .put("duplicateFilter", new JSONObject().put("enable", true).put("expireTime", 60))
                .put("networkinsights", new JSONObject().put("enable", true)
                        .put("urls", new JSONArray().put(probed).put(missing))));
        newService(false);
        Logger logger = LoggerManager.getInstance().getLogger(projectKey);

        logger.info("NORMAL", "too low");
        logger.error("NORMAL", "important");
        logger.error("NORMAL", "important");
        await(() -> events.contains("filter:too low:LogLevelFilter"));
        await(() -> events.contains("success:important"));
        await(() -> events.contains("filter:important:DuplicateLogFilter"));
        assertEquals(1, logs("body", "important").size());

        // Network insights probe each URL and log the answer.
        await(() -> logs("logType", "NETWORKINSIGHTS").size() == 2);
        assertEquals(200, logs("Url", probed).get(0).getInt("Status"));
        assertEquals(404, logs("Url", missing).get(0).getInt("Status"));

        // Saved: without an answer from the console the stored settings are used, else defaults.
        settings.putSettings(projectKey, null);
        ConsoleSettings restored = new ConsoleSettings();
        onWorkerThread(() -> restored.update(app, ApiVersion.V2, ServiceZone.REAL, projectKey));
        assertEquals("Preferences", restored.getName());
        assertTrue(restored.isEnabledLogLevelFilter());
        assertEquals(LogLevel.WARN, restored.getFilterLogLevel());
        ConsoleSettings fresh = new ConsoleSettings();
        onWorkerThread(() -> fresh.update(app, ApiVersion.V2, ServiceZone.REAL, "never-" + projectKey));
        assertEquals("Default", fresh.getName());
        assertFalse(fresh.isEnabledLogLevelFilter());
    }

    @Test
    public void javaCrashIsReportedAndPreviousHandlerRuns() throws Exception {
        settings.putSettings(projectKey, allEnabled());
        ToastSdk.initialize(app);
        Robolectric.buildActivity(Activity.class).setup();
        final String sessionId = ToastCore.getInstance().getSessionId();
        final List<Throwable> previous = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        try {
            LoggerService service = newService(true);
            // The session start is logged.
            await(() -> logs("logType", "SESSION").size() == 1);
            assertEquals(sessionId, logs("logType", "SESSION").get(0).getString("SessionID"));

            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            crashing.join(30000);
            assertEquals(1, previous.size());
            assertEquals("boom", previous.get(0).getMessage());
            JSONObject crash = logs("logType", "CRASH").get(0);
            assertEquals(sessionId, crash.getString("SessionID"));
            assertEquals("android-java", crash.getString("CrashStyle"));
            String dump = new String(Base64.decode(crash.getString("dmpData"), Base64.NO_WRAP));
            assertTrue(dump.contains("java.lang.IllegalStateException: boom"));
            // Crash logs go to the crash sink, not to the user's listener.
            assertFalse(events.contains("success:java.lang.IllegalStateException: boom"));

            // A handled exception is reported as HANDLED and reaches the listener.
            service.reportHandledException("checkout failed", new RuntimeException("declined"),
                    Collections.<String, Object>singletonMap("order", "A-1"));
            await(() -> events.contains("success:checkout failed"));
            JSONObject handled = logs("logType", "HANDLED").get(0);
            assertEquals("A-1", handled.getString("order"));
            assertTrue(new String(Base64.decode(handled.getString("dmpData"), Base64.NO_WRAP))
                    .contains("declined"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void crashDataAdapterFieldsGoWithTheCrashLog() throws Exception {
        settings.putSettings(projectKey, allEnabled());
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        try {
            newService(true).setCrashDataAdapter(() -> Collections.<String, Object>singletonMap("stage", "boss"));
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("adapted"));
            assertEquals("boss", logs("CrashStyle", "android-java").get(0).getString("stage"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void nativeCrashDumpIsSentAndDeleted() throws Exception {
        settings.putSettings(projectKey, allEnabled());
        CoreTestState.putMetaData(app, "toast_crash_reporter_ndk_enabled", true);
        File dumpDir = new File(app.getFilesDir(), "toast/native/crash/dump");
        assertTrue(dumpDir.mkdirs());
        File stale = new File(dumpDir, "stale.dmp");
        write(stale, "old dump");
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            LoggerService service = newService(true);
            assertFalse(stale.exists());   // dumps left from before are dropped at start

            // The native handler writes a dump and calls back with its path.
            File dump = new File(dumpDir, "crash-1.dmp");
            write(dump, "native dump bytes");
            Object[] components = (Object[]) field(service, "crashComponents");
            assertEquals(2, components.length);
            Object nativeApi = field(components[1], "nativeCrashApi");
            Method onNativeCrash = nativeApi.getClass().getDeclaredMethod("onNativeCrash", String.class);
            onNativeCrash.setAccessible(true);
            onNativeCrash.invoke(nativeApi, dump.getAbsolutePath());

            JSONObject crash = logs("CrashStyle", "android-cpp").get(0);
            assertEquals("CRASH_FROM_INACTIVATED_STATE", crash.getString("logType"));
            assertEquals("breakpad", crash.getString("SymMethod"));
            assertEquals("native dump bytes", new String(Base64.decode(crash.getString("dmpData"), Base64.NO_WRAP)));
            assertFalse(dump.exists());
            // Using the NDK reporter is audited.
            await(() -> !collector.findLogs("sdkFunction", "crash-reporter-ndk").isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /** This test's logs (other tests' late logs may still arrive) with the field set to the value. */
    private List<JSONObject> logs(String key, Object value) throws Exception {
        List<JSONObject> found = new java.util.ArrayList<>();
        for (JSONObject log : collector.findLogs(key, value)) {
            if (projectKey.equals(log.optString("projectName"))) {
                found.add(log);
            }
        }
        return found;
    }

    /** Settings are fetched off the main thread, as DefaultLogger does. */
    private static void onWorkerThread(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join(30000);
    }

    private static void write(File file, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(target);
        assertNotNull(value);
        return value;
    }
}
