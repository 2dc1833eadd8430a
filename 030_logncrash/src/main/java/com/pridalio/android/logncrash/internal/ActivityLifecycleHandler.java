/*
 * Keeps the NeloLog session flags alive across Activity recreation and builds plain-text crash
 * diagnostics. onActivitySaveInstanceState writes the flags into the Bundle, and onActivityCreated
 * reads them back under the same keys, falling back to the current NeloLog values.
 * onActivityCreated also stores the new Activity on the shared CrashHandler and logs a one-time
 * session entry. The static helpers gather device, memory, disk and display details plus a stack
 * trace into bytes, and provide small string and character utilities.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;

public class ActivityLifecycleHandler implements ActivityLifecycleListener {
    private CrashHandler crashHandler;

    ActivityLifecycleHandler(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // A CrashReportDialog skips the restore and the session entry and is only marked as
        // created, so no session entry is logged for it.
        if (!(activity instanceof CrashReportDialog)) {
            if (bundle != null) {
                // Each key is one written by onActivitySaveInstanceState, and a missing key keeps
                // the value NeloLog already holds.
                NeloLog.setSessionCreated(bundle.getBoolean("sendSessionLog", NeloLog.isSessionCreated()));
                // defaultIfNull also rejects an empty string, so a saved empty ID keeps the
                // current session ID.
                NeloLog.setSessionId(defaultIfNull(bundle.get("SessionID"), NeloLog.getSessionId()));
                // The value saved from isDebugMode is applied through setSendLogcatRadio.
                NeloLog.setSendLogcatRadio(bundle.getBoolean("debug", NeloLog.isDebugMode()));
                NeloLog.setSendEnabled(bundle.getBoolean("neloEnable", NeloLog.isSendEnabled()));
            }

            crashHandler.traceLog("!(activity instanceof CrashReportDialog called " + NeloLog.isInitialized());
            // Overwritten on every non-dialog creation, so the handler holds the most recently
            // created Activity.
            this.crashHandler.activity = activity;
            crashHandler.traceLog("getSendSessionLog : " + NeloLog.isSessionCreated() +
                    " / getSendInitLog : " + NeloLog.isSendCrashReport());

            // The entry is logged once: setSessionCreated(true) below, and the restored
            // "sendSessionLog" flag, stop later creations from logging it again.
            if (!NeloLog.isSessionCreated() &&
                    NeloLog.isSendCrashReport()) {
                // The entry is written under type "NeloInit" at DEBUG level, then the caller's
                // type and level are put back so later logs keep their settings.
                String strBegin    = NeloLog.getLogType();
                LogLevel logLevel = NeloLog.getLogLevel();
                NeloLog.setLogLevel(LogLevel.DEBUG);
                NeloLog.setLogType("NeloInit");

                NeloLog.logInfo("Nelo2 Session created", "Nelo2 Session created");
                crashHandler.traceLog("NeloLog.info(\"Nelo2 Session created\", \"Nelo2 Session created\")");

                NeloLog.setLogType(strBegin);
                NeloLog.setLogLevel(logLevel);
                NeloLog.setSessionCreated(true);
            }
        } else {
            NeloLog.setSessionCreated(true);
            crashHandler.traceLog("not !(activity instanceof CrashReportDialog called ");
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // do nothing
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Log.i(CrashHandler.TAG, "onActivityPaused");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Log.i(CrashHandler.TAG, "onActivityResumed");
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        crashHandler.traceLog("[CrashHandler] onActivitySaveInstanceState called : " + crashHandler.getActivityName(activity));
        crashHandler.traceLog("[onActivitySaveInstanceState] sendSessionLog : " + NeloLog.isSessionCreated());
        crashHandler.traceLog("[onActivitySaveInstanceState] isInitialized : " + NeloLog.isInitialized());
        crashHandler.traceLog("[onActivitySaveInstanceState] SessionID : " + NeloLog.getSessionId());
        crashHandler.traceLog("[onActivitySaveInstanceState] debug : " + NeloLog.isDebugMode());
        crashHandler.traceLog("[onActivitySaveInstanceState] neloEnable : " + NeloLog.isSendEnabled());

        // These keys must match the ones read in onActivityCreated, or restored activities fall
        // back to the current NeloLog state.
        bundle.putBoolean("sendSessionLog", NeloLog.isSessionCreated());
        bundle.putBoolean("isInitialized", NeloLog.isInitialized());
        bundle.putString("SessionID", NeloLog.getSessionId());
        bundle.putBoolean("debug", NeloLog.isDebugMode());
        bundle.putBoolean("neloEnable", NeloLog.isSendEnabled());
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        crashHandler.traceLog("[CrashHandler] onActivityStarted called : " + crashHandler.getActivityName(activity));
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Log.i(CrashHandler.TAG, "onActivityStopped");
    }

    /**
     * Writes lines in this order: Build fields, heap, system memory, Debug memory, internal disk,
     * display, then the stack trace. An exception stops the writing and is logged, and the lines
     * already written are still returned, so the result is never null.
     */
    public static byte[] getDeviceInformation(LogInfo logInfo, Throwable ex) {
        final ByteArrayOutputStream deviceInformationByte = new ByteArrayOutputStream();
        PrintStream deviceInformationStream = new PrintStream(deviceInformationByte);

        try {
            deviceInformationStream.println("Product: " + Build.PRODUCT);
            deviceInformationStream.println("CPU_ABI: " + Build.CPU_ABI);
            deviceInformationStream.println("TAGS: " + Build.TAGS);
            deviceInformationStream.println("VERSION_CODES.BASE: " + 1);
            deviceInformationStream.println("MODEL: " + Build.MODEL);
            deviceInformationStream.println("SDK: " + Build.VERSION.SDK_INT);
            deviceInformationStream.println("VERSION.RELEASE: " + Build.VERSION.RELEASE);
            deviceInformationStream.println("DEVICE: " + Build.DEVICE);
            deviceInformationStream.println("DISPLAY: " + Build.DISPLAY);
            deviceInformationStream.println("BRAND: " + Build.BRAND);
            deviceInformationStream.println("BOARD: " + Build.BOARD);
            deviceInformationStream.println("FINGERPRINT: " + Build.FINGERPRINT);
            deviceInformationStream.println("ID: " + Build.ID);
            deviceInformationStream.println("MANUFACTURER: " + Build.MANUFACTURER);
            deviceInformationStream.println("USER: " + Build.USER);

            Runtime info = Runtime.getRuntime();

            long totalSize = info.totalMemory();
            long freeSize = info.freeMemory();

            // Bytes become kB by integer division, and used is total minus free. For example,
            // 8,388,608 total and 2,097,152 free give total 8192 kB, free 2048 kB and used 6144
            // kB.
            int maxMem = (int)(totalSize / 1024L);
            int freeMem = (int)(freeSize / 1024L);
            int mem = maxMem - freeMem;

            deviceInformationStream.println("[Runtime memory] total: " + maxMem + "kB, used: " + mem + "kB, free: " + freeMem +  "kB");

            // Without a context or ActivityManager, the system memory line reads "No Information"
            // and the report continues.
            if (logInfo != null && logInfo.context != null) {
                ActivityManager activityManager = (ActivityManager)logInfo.context.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);

                    int availableMemory = (int)(memoryInfo.availMem / 1024L);
                    boolean isLowMemory = memoryInfo.lowMemory;

                    deviceInformationStream.println("[MemoryInfo] availMem: " + availableMemory + "kB, lowMemory: " + isLowMemory);
                } else {
                    deviceInformationStream.println("[MemoryInfo] No Information");
                }
            } else {
                deviceInformationStream.println("[MemoryInfo] No Information");
            }

            Debug.MemoryInfo dMemoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(dMemoryInfo);

            deviceInformationStream.println("[Debug.MemoryInfo] dalvikPss: " + dMemoryInfo.dalvikPss + "kB"
                    + ", dalvikPrivateDirty: " + dMemoryInfo.dalvikPrivateDirty + "kB"
                    + ", dalvikSharedDirty: " + dMemoryInfo.dalvikSharedDirty + "kB"
                    + ", nativePss: " + dMemoryInfo.nativePss + "kB"
                    + ", nativePrivateDirty: " + dMemoryInfo.nativePrivateDirty + "kB"
                    + ", nativeSharedDirty: " + dMemoryInfo.nativeSharedDirty + "kB"
                    + ", otherPss: " + dMemoryInfo.otherPss + "kB"
                    + ", otherPrivateDirty: " + dMemoryInfo.otherPrivateDirty + "kB"
                    + ", otherSharedDirty: " + dMemoryInfo.otherSharedDirty + "kB");

            File dataDir = Environment.getDataDirectory(); // Internal
            String dataName = "Internal Disk";

            // The disk step has its own try, so a StatFs failure writes one fallback line and the
            // display and stack trace still follow.
            try {
                if (dataDir != null) {
                    StatFs stat = new StatFs(dataDir.getPath());
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    long freeBlocks = stat.getAvailableBlocks();

                    // The multiplication happens in long before the division. For example,
                    // 1,000,000 blocks of 4096 bytes give 4,096,000,000 / 1024 = 4,000,000 kB.
                    long total = totalBlocks * blockSize / 1024L;
                    long used = (totalBlocks - freeBlocks) * blockSize / 1024L;
                    long free = freeBlocks * blockSize / 1024L;

                    deviceInformationStream.println("[DiskInfo." + dataName + "] total: " + total + "kB, used: " + used + "kB, free: " + free + "kB");
                } else {
                    deviceInformationStream.println("[DiskInfo." + dataName + "] No information");
                }
            }
            catch (Exception ex2) {
                deviceInformationStream.println("[DiskInfo] " + dataName + " No information");
            }

            // print adds no line break of its own after the display text.
            deviceInformationStream.print("[Display] " + DisplayInfo.getDisplaysInfo(logInfo.context));

            if (ex != null) {
                // The stack trace goes last, after all device details, and is left out when ex is
                // null.
                ex.printStackTrace(deviceInformationStream);
            }
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[DeviceInfo] getDeviceInformationString error occur : " + e.getMessage());
        }

        // Closing comes after the catch, so it runs on both paths; a ByteArrayOutputStream still
        // returns its bytes after close.
        deviceInformationStream.close();

        return deviceInformationByte.toByteArray();
    }

    /**
     * Reads Build.VERSION.SDK_INT by reflection; if the field cannot be read, it parses the string
     * field SDK instead.
     */
    public static int getSdkInt() {
        int sdkValue;

        try {
            Field field = Build.VERSION.class.getField("SDK_INT");
            sdkValue = field.getInt(null);
        } catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            sdkValue = Integer.parseInt(Build.VERSION.SDK);
        }

        return sdkValue;
    }

    /**
     * null and "" both give defaultStr, for example defaultIfEmpty("", "x") returns "x".
     */
    public static String defaultIfEmpty(String str, String defaultStr) {
        return (TextUtils.isEmpty(str)) ? defaultStr : str;
    }

    /**
     * Non-null objects go through toString, so Boolean.FALSE gives "false", and an object whose
     * text is empty gives defaultStr.
     */
    public static String defaultIfNull(Object object, String defaultStr) {
        return (object == null) ? defaultStr : defaultIfEmpty(object.toString(), defaultStr);
    }

    /**
     * The ranges are the ASCII codes for '0'-'9', 'a'-'z' and 'A'-'Z', so any other character,
     * including non-ASCII letters, gives false.
     */
    public static boolean isAlphanumeric(char ch) {
        return    (ch >= 48 && ch <= 57)
               || (ch >= 97 && ch <= 122)
               || (ch >= 65 && ch <= 90);
    }

}
