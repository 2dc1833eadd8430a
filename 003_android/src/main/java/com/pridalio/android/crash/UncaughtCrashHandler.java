/*
 * Installs itself as the default uncaught exception handler. It passes each uncaught throwable to
 * the registered callback, then to the handler that was the default before registration. An atomic
 * flag keeps a second crash from running the callback while one is already being handled.
 */
package com.pridalio.android.crash;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@link CrashHandler} 구현 클래스.
 *
 * <p>{@link Thread.UncaughtExceptionHandler}를 래핑하여 애플리케이션에서 캡처되지 않는 크래시를 캡처한다.</p>
 */
class UncaughtCrashHandler implements CrashHandler, Thread.UncaughtExceptionHandler {

  private static final String TAG = "UncaughtExceptionHandler";

  /**
   * True only while uncaughtException is running the callback and the previous handler.
   */
  @NonNull
  private final AtomicBoolean handling;

  @Nullable
  private Callback callback;

  /**
   * Default handler captured at registration; may be null, in which case nothing is chained.
   */
  @Nullable
  private Thread.UncaughtExceptionHandler previousHandler;

  UncaughtCrashHandler() {
    handling = new AtomicBoolean(false);
  }

  @Override
  public void register(@NonNull Callback callback) {
    // The current default is saved before replacing it so that it can still be invoked after the
    // callback.
    previousHandler  = Thread.getDefaultUncaughtExceptionHandler();
    this.callback    = callback;

    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public boolean isHandling() {
    return handling.get();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    ToastLog.d(TAG, "uncaughtException: {\n" +
        "Thread: " + thread + "\n" +
        "Throwable: " + throwable + "\n" +
        "StackTrace: " + Log.getStackTraceString(throwable) + "\n" +
        "}");

    // 이미 핸들링 중인 경우 처리하지 않는다.
    if (handling.getAndSet(true)) {
      return;
    }

    try {
      if (this.callback != null) {
        this.callback.onCrash(throwable);
      }
    } catch (Exception e) {
      ToastLog.e(TAG, "An error occurred in the uncaught exception handler.", e);
    } finally {
      // The previous handler runs even when the callback failed, so the earlier handling chain
      // always continues.
      if (previousHandler != null) {
        previousHandler.uncaughtException(thread, throwable);
      }

      handling.set(false);
    }
  }

}
