/*
 * Log for exceptions the app caught itself. Type "HANDLED", level FATAL, crash style
 * "android-java" and symbol method "proguard" are fixed. Callers supply only the message and dump
 * text, plus optional session id and user fields. No transaction id is set, so it stays null.
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * 처리된 예외를 수집하고 싶을 때 사용되는 예외 로그 객체.
 * 
 * {@link FatalExceptionLog} 객체와는 다르게 예외가 발생한 시점에 수집하고 싶을 때 사용할 수 있다.
 */
public class HandledExceptionLog extends ExceptionLog {
  /**
   * Private, so instances come only from the Builder below.
   */
  private HandledExceptionLog(
      @NonNull String logMessage,
      @NonNull String dumpData,
      @Nullable String sessionId,
      @Nullable Map<String, Object> userFields) {
    // The inner ExceptionLog.Builder repeats the message and dump checks and adds the fixed
    // values.
    super(new ExceptionLog.Builder().setLogType("HANDLED")
        .setLogLevel(LogLevel.FATAL)
        .setLogMessage(logMessage)
        .setCrashStyle("android-java")
        .setCrashSymbolMethod("proguard")
        .setCrashDumpData(dumpData)
        .setSessionId(sessionId)
        .setUserFields(userFields)
        .build());
  }

  public final static class Builder {
    @Nullable
    private String logMessage;
    @Nullable
    private String dumpData;
    @Nullable
    private String sessionId;
    @Nullable
    private Map<String, Object> userFields;

    public Builder setLogMessage(@NonNull String logMessage) {
      this.logMessage = logMessage;
      return this;
    }

    public Builder setDumpData(@NonNull String dumpData) {
      this.dumpData = dumpData;
      return this;
    }

    public Builder setSessionId(@Nullable String sessionId) {
      this.sessionId = sessionId;
      return this;
    }

    public Builder setUserFields(@Nullable Map<String, Object> userFields) {
      this.userFields = userFields;
      return this;
    }

    /**
     * Message and dump text must be non-empty; session id and user fields may be null.
     */
    public HandledExceptionLog build() {
      Validate.notNullOrEmpty(this.logMessage, "Log message cannot be null or empty.");
      Validate.notNullOrEmpty(this.dumpData, "Crash dump data cannot be null or empty.");
      return new HandledExceptionLog(this.logMessage, this.dumpData, this.sessionId, this.userFields);
    }
  }
}
