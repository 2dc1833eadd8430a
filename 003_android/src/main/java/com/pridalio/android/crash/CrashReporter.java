package com.pridalio.android.crash;

import androidx.annotation.NonNull;

/**
 * <p>
 * 애플리케이션에서 발생한 크래시를 캡처하여 서버로 전송하는 {@link CrashMonitor} 구현 클래스.
 * </p>
 *
 * @see UncaughtCrashHandler
 * @see CrashLogger
 */
public class CrashReporter implements CrashComponent {

  @NonNull
  private final CrashHandler handler;

  @NonNull
  private final CrashDumpFormatter formatter;

  @NonNull
  private final CrashLogSink crashLogger;

  /**
   * CrashReporter 오브젝트를 생성한다.
   * <p>
   * {@link CrashHandler}, {@link CrashDumpFormatter} 그리고 {@link CrashLogSink}는 {@code null} 일 수 없다.
   *
   * @param handler     크래시를 캡처하는 {@link CrashHandler} instance
   * @param formatter   {@link CrashDumpFormatter} 구현 클래스 instance
   * @param crashLogger {@link CrashLogSink} 구현 클래스 instance
   */
  public CrashReporter(
      @NonNull CrashHandler handler,
      @NonNull CrashDumpFormatter formatter,
      @NonNull CrashLogSink crashLogger) {

    this.handler = handler;
    this.formatter = formatter;
    this.crashLogger = crashLogger;
  }

  /**
   * CrashReporter를 시작한다.
   */
  @Override
  public void start() {

    // Runs on the crashing thread, inside the handler's uncaughtException.
    CrashHandler.Callback callback = new CrashHandler.Callback() {
      @Override
      public void onCrash(@NonNull Throwable crashThrowable) {
        reportCrash(crashThrowable);
      }
    };

    // Nothing is captured until this call installs the handler.
    handler.register(callback);
  }

  /**
   * True only while a crash is being processed.
   */
  public boolean isHandlerActive() {
    return handler.isHandling();
  }

  /**
   * {@link CrashHandler}로 부터 캡처한 {@link Throwable}를 {@link CrashLogSink}로 전달한다.
   *
   * @param e 캡처 된 {@link Throwable} instance
   */
  private void reportCrash(@NonNull Throwable e) {
    // The message is e.toString(), the class name followed by the detail message if present.
    // Formatting runs during the crash; an Exception it throws is caught and logged by
    // UncaughtCrashHandler.
    CrashData crashData = CrashData.builder()
                                   .setLogMessage(e.toString())
                                   .setCrashStyle("android-java")
                                   .setCrashSymbolMethod("proguard")
                                   .setDumpBytes(formatter.format(e))
                                   .build();

    // With CrashLogger as the sink, this blocks for up to 10 seconds waiting for the transfer.
    crashLogger.submit(crashData);
  }

  /**
   * Uses UncaughtCrashHandler; start() still has to be called before crashes are captured.
   */
  public static CrashReporter create(@NonNull CrashDumpFormatter formatter, @NonNull CrashLogSink crashLogger) {
    return new CrashReporter(new UncaughtCrashHandler(), formatter, crashLogger);
  }

}
