/*
 * Crash log fixed at FATAL level that also requires a transaction id. Its builder checks six
 * strings, then the constructor builds an ExceptionLog through ExceptionLog.Builder with the level
 * set to FATAL. That instance is handed to the parent's copy constructor. CrashLogger creates one
 * of these for each captured crash.
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * 애플리케이션에서 발생한 크래시 정보를 수집하기 위해 사용하는 예외 로그 객체.
 *
 */
public class FatalExceptionLog extends ExceptionLog {

  /**
   * Level is not a parameter and is always FATAL here. Note that transactionId comes before
   * sessionId in this parameter list.
   */
  protected FatalExceptionLog(
      @NonNull String logType,
      @NonNull String logMessage,
      @NonNull String crashStyle,
      @NonNull String crashSymbolMethod,
      @NonNull String crashDumpData,
      @NonNull String transactionId,
      @Nullable String sessionId,
      @Nullable Map<String, Object> userFields) {

    // Going through ExceptionLog.Builder runs its checks a second time on the same values.
    super(new ExceptionLog.Builder()
                 .setLogType(logType)
                 .setLogLevel(LogLevel.FATAL)
                 .setLogMessage(logMessage)
                 .setCrashStyle(crashStyle)
                 .setCrashSymbolMethod(crashSymbolMethod)
                 .setCrashDumpData(crashDumpData)
                 .setSessionId(sessionId)
                 .setTransactionId(transactionId)
                 .setUserFields(userFields)
                 .build());
  }

  /**
   * Wraps an existing ExceptionLog as is, so its level is whatever that log has, not forced to
   * FATAL.
   */
  FatalExceptionLog(@NonNull ExceptionLog exceptionLog) {
    super(exceptionLog);
  }

  /**
   * Same fields as ExceptionLog.Builder minus the log level, which the constructor fixes.
   */
  public final static class Builder {

    @Nullable
    private String logType;

    @Nullable
    private String logMessage;

    @Nullable
    private String crashStyle;

    @Nullable
    private String crashSymbolMethod;

    @Nullable
    private String crashDumpData;

    @Nullable
    private String transactionId;

    @Nullable
    private String sessionId;

    @Nullable
    private Map<String, Object> userFields;

    public Builder setLogType(@NonNull String logType) {
      this.logType = logType;
      return this;
    }

    public Builder setLogMessage(@NonNull String logMessage) {
      this.logMessage = logMessage;
      return this;
    }

    public Builder setCrashStyle(@NonNull String crashStyle) {
      this.crashStyle = crashStyle;
      return this;
    }

    public Builder setCrashSymbolMethod(@NonNull String crashSymbolMethod) {
      this.crashSymbolMethod = crashSymbolMethod;
      return this;
    }

    public Builder setCrashDumpData(@NonNull String crashDumpData){
      this.crashDumpData = crashDumpData;
      return this;
    }

    public Builder setTransactionId(@NonNull String transactionId){
      this.transactionId = transactionId;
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
     * Unlike ExceptionLog.Builder, this also requires a non-empty transaction id. Session id and
     * user fields may stay null.
     */
    public FatalExceptionLog build() {
      Validate.notNullOrEmpty(this.logType, "Log type cannot be null or empty.");
      Validate.notNullOrEmpty(this.logMessage, "Log message cannot be null or empty.");
      Validate.notNullOrEmpty(this.crashStyle, "Crash style cannot be null or empty.");
      Validate.notNullOrEmpty(this.crashSymbolMethod, "Crash symbol method cannot be null or empty.");
      Validate.notNullOrEmpty(this.crashDumpData, "Crash dump data cannot be null or empty.");
      Validate.notNullOrEmpty(this.transactionId, "Transaction ID cannot be null or empty.");
      // transactionId is passed before sessionId to match the constructor; both are Strings, so
      // swapping them would compile and silently mix them up.
      return new FatalExceptionLog(this.logType,
                                   this.logMessage,
                                   this.crashStyle,
                                   this.crashSymbolMethod,
                                   this.crashDumpData,
                                   this.transactionId,
                                   this.sessionId,
                                   this.userFields);
    }

  }

}
