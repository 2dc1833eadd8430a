/*
 * Builds one-line text summaries of runtime heap, system memory, process memory, internal storage
 * and default display state for crash reports. Each method queries its source at call time and
 * returns a bracket-labelled string. Memory and storage sizes are shown in kB. When a system
 * service or the data directory is unavailable, the method returns a fixed "No Information" style
 * string instead of failing. The only state is the context used to reach system services.
 */
package com.pridalio.android.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * DeviceInfoCollector provides over-all device information.
 * <p>
 * It implements to DeviceInfoProvider.
 */
public class DeviceInfoCollector implements DeviceInfoProvider {
    /**
     * Used only to look up the activity and window system services.
     */
    private final Context context;

    /**
     * Constructor.
     * @param context application context
     */
    public DeviceInfoCollector(@NonNull Context context) {
        this.context = context;
    }

    /**
     * provides Runtime memory information.
     * @return "[Runtime memory] total: {total}kB, used: {used}kB, free: {free}kB"
     */
    @Override
    public String runtimeMemoryInfo() {
        // Runtime values are bytes, and integer division by 1024 truncates, e.g. 3,000,000 bytes
        // gives 2929 kB. "used" is computed from the truncated values.
        long total = Runtime.getRuntime().totalMemory() / 1024;
        long free = Runtime.getRuntime().freeMemory() / 1024;
        return "[Runtime memory]"
            + " total: " + total + "kB"
            + ", used: " + (total - free) + "kB"
            + ", free: " + free + "kB";
    }

    /**
     * provides MemoryInfo.
     * @return "[MemoryInfo] availMem: {availMem}kB, lowMemory: {lowMemory}"
     */
    @Override
    public String memoryInfo() {
        // getSystemService may return null, in which case the fallback string below is returned.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);

            // availMem is in bytes and is converted to kB here; lowMemory is printed as true or
            // false.
            long availMem = memoryInfo.availMem / 1024;
            boolean lowMemory = memoryInfo.lowMemory;
            return "[MemoryInfo]"
                + " availMem: " + availMem + "kB"
                + ", lowMemory: " + lowMemory;
        }

        return "[MemoryInfo] No Information";
    }

    /**
     * provides Debug.MemoryInfo
     * @return "[Debug.MemoryInfo]"
     *         " dalvikPss: {dalvikPss}kB"
     *         ", dalvikPrivateDirty: {dalvikPrivateDirty}kB"
     *         ", dalvikSharedDirty: {dalvikSharedDirty}kB"
     *         ", nativePss: {nativePss}kB"
     *         ", nativePrivateDirty: {nativePrivateDirty}kB"
     *         ", nativeSharedDirty: {nativeSharedDirty}kB"
     *         ", otherPss: {otherPss}kB"
     *         ", otherPrivateDirty: {otherPrivateDirty}kB"
     *         ", otherSharedDirty: {otherSharedDirty}kB"
     */
    @Override
    public String debugMemoryInfo() {
        // Debug.MemoryInfo values are already in kB, so they are printed without conversion.
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);

        return "[Debug.MemoryInfo]"
            + " dalvikPss: " + memoryInfo.dalvikPss + "kB"
            + ", dalvikPrivateDirty: " + memoryInfo.dalvikPrivateDirty + "kB"
            + ", dalvikSharedDirty: " + memoryInfo.dalvikSharedDirty + "kB"
            + ", nativePss: " + memoryInfo.nativePss + "kB"
            + ", nativePrivateDirty: " + memoryInfo.nativePrivateDirty + "kB"
            + ", nativeSharedDirty: " + memoryInfo.nativeSharedDirty + "kB"
            + ", otherPss: " + memoryInfo.otherPss + "kB"
            + ", otherPrivateDirty: " + memoryInfo.otherPrivateDirty + "kB"
            + ", otherSharedDirty: " + memoryInfo.otherSharedDirty + "kB";
    }


    /**
     * provides Disk Information (Only for internal storage)
     * @return "[DiskInfo.{type}] total: {total}kB, used: {used}kB, free: {free}kB"
     */
    @Override
    public String diskInfo() {
        String type = "Internal Disk";
        // The data directory is the internal storage partition, which is why the type label is
        // fixed.
        File dir = Environment.getDataDirectory();

        if (dir != null) {
            StatFs statFs = new StatFs(dir.getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            long availableBlocks = statFs.getAvailableBlocks();
            // Each size multiplies blocks by block size before dividing, e.g. 1,000,000 blocks of
            // 4096 bytes give 4,000,000 kB. "used" is taken from the block difference, so total
            // equals used plus free up to truncation.
            long totalSize = totalBlocks * blockSize / 1024;
            long freeSize = availableBlocks * blockSize / 1024;
            long usedSize = (totalBlocks - availableBlocks) * blockSize / 1024;

            return "[DiskInfo." + type + "]"
                + " total: " + totalSize + "kB"
                + ", used: " + usedSize + "kB"
                + ", free: " + freeSize + "kB";
        }

        return "[DiskInfo] " + type + " No information";
    }

    /**
     * provides Display Information.
     * @return "[Display] {displayId}.height: {height}, {displayId}.width: {width}, {displayId}.rotation: {displayRotation}"
     */
    @Override
    public String displayInfo() {
        // A null window service leads to the fallback string instead of a display query.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            // getSize fills the point with the display width and height in pixels.
            display.getSize(point);

            int displayId = display.getDisplayId();
            int width = point.x;
            int height = point.y;

            // Each value is prefixed with the display id, e.g. "0.height: 1920" for display 0.
            return "[Display]"
                + " " + displayId + ".height: " + height + ","
                + " " + displayId + ".width: " + width + ","
                + " " + displayId + ".rotation: " + rotationName(display);
        }

        return "[Display] No Information";
    }

    /**
     * Maps the four Surface rotation constants to their names; any other value is printed as its
     * number.
     */
    private static String rotationName(@NonNull Display display) {
        final int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return "ROTATION_0";
            case Surface.ROTATION_90:
                return "ROTATION_90";
            case Surface.ROTATION_180:
                return "ROTATION_180";
            case Surface.ROTATION_270:
                return "ROTATION_270";
            default:
                return String.valueOf(rotation);
        }
    }
}
