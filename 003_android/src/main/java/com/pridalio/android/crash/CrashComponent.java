package com.pridalio.android.crash;

/**
 * A crash capturing component (Java uncaught exceptions, native crashes) that LoggerService
 * starts when crash reporting is enabled.
 */
public interface CrashComponent {

  void start();

}
