/*
 * Connects native crash capture to crash log submission. start asks the directory provider for a
 * dump directory, deletes leftover .dmp files there, then initializes the native API with the
 * directory's canonical path and a listener. When native code reports a dump path, the listener
 * reads that file through the file manager, wraps the bytes in a CrashData record, submits it to
 * the crash logger and deletes the file, with the reporting flag true for that span.
 * newDefaultReporter assembles the JNI, file-store and stream-reading implementations.
 */
package com.pridalio.android.crash.ndk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.ToastLog;
import com.pridalio.android.crash.CrashComponent;
import com.pridalio.android.crash.CrashData;
import com.pridalio.android.crash.CrashLogSink;
import com.pridalio.android.storage.FileStore;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeCrashReporter implements CrashComponent {

    private static final String TAG = "NativeCrashReporter";

    @NonNull
    private final NativeCrashApi nativeCrashApi;

    @NonNull
    private final CrashDumpDirectoryProvider crashDumpDirectoryProvider;

    @NonNull
    private final DumpFileManager fileManager;

    @NonNull
    private final CrashLogSink crashLogger;

    /**
     * True only while a reported dump is being read, submitted and deleted; AtomicBoolean so
     * readers on other threads see the value set in the callback.
     */
    @NonNull
    private final AtomicBoolean reporting;

    NativeCrashReporter(@NonNull final NativeCrashApi nativeCrashApi,
                        @NonNull final CrashDumpDirectoryProvider crashDumpDirectoryProvider,
                        @NonNull final DumpFileManager fileManager,
                        @NonNull final CrashLogSink crashLogger) {
        this.nativeCrashApi = nativeCrashApi;
        this.crashDumpDirectoryProvider = crashDumpDirectoryProvider;
        this.fileManager = fileManager;
        this.crashLogger = crashLogger;

        this.reporting = new AtomicBoolean(false);
    }

    public void start() {
        final File dumpDirectory = crashDumpDirectoryProvider.getDumpDirectory();

        try {
            // A null directory means it could not be created, so native capture is not set up and
            // nothing is logged.
            if (dumpDirectory != null) {
                // delete stale dump files before initializing native crash api
                deleteStaleDumps(dumpDirectory);

                // initialize native crash api
                final NativeCrashListener listener = new NativeCrashListener() {
                    @Override
                    public void reportDump(String path) {
                        reporting.set(true);
                        NativeCrashReporter.this.reportDump(path);
                        reporting.set(false);
                    }
                };

                // getCanonicalPath may throw IOException, which is logged below instead of
                // propagating.
                nativeCrashApi.initialize(dumpDirectory.getCanonicalPath(), listener);
            }

        } catch (final IOException e) {
            ToastLog.e(TAG, "Failed to initialize native crash reporter.", e);
        }
    }

    private void deleteStaleDumps(@NonNull final File dumpDirectory) {
        final File[] files = dumpDirectory.listFiles();

        for (final File file : files) {
            // Only regular files ending in .dmp are removed; subdirectories and other files are
            // left in place.
            if (file.isDirectory() || !file.getName().endsWith(".dmp")) continue;

            if (file.delete()) {
                ToastLog.d(TAG, "Dump file has been deleted: " + file.getName());
            } else {
                ToastLog.e(TAG, "Failed to delete dump file.");
            }
        }
    }

    private void reportDump(@NonNull final String path) {
        final File file = new File(path);

        // A missing or unreadable dump is logged and dropped without submitting anything.
        if (!file.exists()) {
            ToastLog.e(TAG, "Dump file does not exist.");
            return;
        }

        final byte[] dump = fileManager.readDump(file);
        if (dump == null) {
            ToastLog.e(TAG, "Dump file reading failed.");
            return;
        }

        final CrashData crashReport = CrashData.builder()
                .setLogMessage("Native uncaught exception.")
                .setCrashStyle("android-cpp")
                .setCrashSymbolMethod("breakpad")
                .setDumpBytes(dump)
                .build();
        // Submitted before deletion, so the file is removed only after the report has been handed
        // to the logger.
        crashLogger.submit(crashReport);

        if (fileManager.deleteDump(file)) {
            ToastLog.d(TAG, "Dump file has been deleted: " + file.getName());
        } else {
            ToastLog.e(TAG, "Failed to delete dump file.");
        }
    }

    public boolean isReporting() {
        return reporting.get();
    }

    /**
     * Builds the default object graph: a JNI-backed API, dumps stored under the app files
     * directory via FileStore, and java.io file reading; start must still be called to begin
     * capture.
     */
    public static CrashComponent newDefaultReporter(@NonNull final Context context,
                                                   @NonNull final CrashLogSink crashLogger) {
        final FileStore fileStore = new FileStore(context);
        return new NativeCrashReporter(new JniNativeCrashApi(),
                new NativeDumpDirectoryProvider(fileStore),
                new FileDumpStore(),
                crashLogger);
    }

}
