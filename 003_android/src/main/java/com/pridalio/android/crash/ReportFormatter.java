package com.pridalio.android.crash;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

/**
 * ReportFormatter provides collected throwable report
 * <p/>
 * It implements {@link CrashDumpFormatter}.
 */
public class ReportFormatter implements CrashDumpFormatter {

  private final DeviceInfoProvider infoProvider;

  public ReportFormatter(@NonNull DeviceInfoProvider infoProvider) {
    this.infoProvider = infoProvider;
  }

  /**
   * provides Formatted crash throwable string base of device info
   *
   * @param e a instance of Throwable
   * @return payload bytes of device info followed by the stack trace
   * @see DeviceInfoCollector
   */
  @Override
  public byte[] format(@NonNull Throwable e) {

    // Device info comes first and ends with "\n", so the stack trace starts on its own line.
    String payload = buildDeviceInfo() + Log.getStackTraceString(e);

    // No charset is given, so the platform default is used; on Android that is UTF-8.
    return payload.getBytes();
  }

  /**
   * builds a information of device which based on {@link android.os.Build}
   *
   * @return device information
   */
  private String buildDeviceInfo() {
    // Runs while the app is crashing. Every provider call must return a string, even when its
    // service is unavailable.
    return "Product: " + Build.PRODUCT + "\n" +
        "CPU_ABI: " + Build.CPU_ABI + "\n" +
        "TAGS: " + Build.TAGS + "\n" +
        "VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE + "\n" +
        "MODEL: " + Build.MODEL + "\n" +
        "SDK: " + Build.VERSION.SDK_INT + "\n" +
        "VERSION.RELEASE: " + Build.VERSION.RELEASE + "\n" +
        "DEVICE: " + Build.DEVICE + "\n" +
        "DISPLAY: " + Build.DISPLAY + "\n" +
        "BRAND: " + Build.BRAND + "\n" +
        "BOARD: " + Build.BOARD + "\n" +
        "FINGERPRINT: " + Build.FINGERPRINT + "\n" +
        "ID: " + Build.ID + "\n" +
        "MANUFACTURER: " + Build.MANUFACTURER + "\n" +
        "USER: " + Build.USER + "\n" +
        infoProvider.runtimeMemoryInfo() + "\n" +
        infoProvider.memoryInfo() + "\n" +
        infoProvider.debugMemoryInfo() + "\n" +
        infoProvider.diskInfo() + "\n" +
        infoProvider.displayInfo() + "\n";
  }
}
