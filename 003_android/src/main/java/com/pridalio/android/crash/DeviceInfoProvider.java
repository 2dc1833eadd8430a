package com.pridalio.android.crash;

/**
 * Device state written into a crash report: memory, disk and display.
 */
public interface DeviceInfoProvider {

  String runtimeMemoryInfo();

  String memoryInfo();

  String debugMemoryInfo();

  String diskInfo();

  String displayInfo();

}
