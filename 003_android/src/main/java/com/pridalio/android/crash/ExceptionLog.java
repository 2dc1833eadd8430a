/*
 * Log entry for exceptions that adds crash style, symbol method, dump data and an optional session
 * id to a base log entry. The builder checks the required values before calling the constructor.
 * The constructor first builds a base LogEntry from type, level, message, transaction id and user
 * fields, passes it to the parent, then stores the crash fields with setField under fixed keys.
 * Getters read those fields back and check them again. The second constructor lets subclasses hand
 * an already built instance to the parent.
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * <b>Handled Exception log</b>
 * <p>
 * log type, log message 이외의 항목을 파라미터 지정 형태로 입력 받기 위함
 *
 */
public class ExceptionLog extends LogEntry {

  /*
    LogEntry field 이외의 Exception log 전용 field
   */

  /**
   * crash style field String key
   */
  private static final String CRASH_STYLE = "CrashStyle";

  /**
   * crash symbol method field String key
   */
  private static final String CRASH_SYMBOL_METHOD = "SymMethod";

  /**
   * crash dump data field String key
   */
  private static final String CRASH_DUMP_DATA = "dmpData";

  /**
   * session ID field String key
   */
  private static final String SESSION_ID = "SessionID";


  /**
   * Session id is stored only when non-null, so no SessionID field exists otherwise. Transaction
   * id and user fields go to the base builder even when null.
   */
  protected ExceptionLog(@NonNull String logType,
                      @NonNull LogLevel logLevel,
                      @NonNull String logMessage,
                      @NonNull String crashStyle,
                      @NonNull String crashSymbolMethod,
                      @NonNull String crashDumpData,
                      @Nullable String sessionId,
                      @Nullable String transactionId,
                      @Nullable Map<String, Object> userFields
  ) {
    // The base entry is built and passed to the parent constructor first; the crash-specific
    // fields are added to this instance afterwards.
    super(LogEntry.newBuilder()
                  .setLogType(logType)
                  .setLogLevel(logLevel)
                  .setLogMessage(logMessage)
                  .setTransactionId(transactionId)
                  .setUserFields(userFields)
                  .build());
    this.setField(CRASH_STYLE, crashStyle);
    this.setField(CRASH_SYMBOL_METHOD, crashSymbolMethod);
    this.setField(CRASH_DUMP_DATA, crashDumpData);
    if (sessionId != null) {
      this.setField(SESSION_ID, sessionId);
    }
  }

  /**
   * Passes an existing instance to the parent constructor; FatalExceptionLog and
   * HandledExceptionLog use this path to turn a built ExceptionLog into their own type.
   */
  protected ExceptionLog(@NonNull ExceptionLog exceptionLog) {
    super(exceptionLog);
  }

  @NonNull
  public String getCrashStyle() {
    // Each getter casts the stored field to String and rejects a null or empty value through
    // Validate.notNullOrEmpty before returning it.
    final String crashStyle = (String) this.getField(CRASH_STYLE);
    Validate.notNullOrEmpty(crashStyle, "Crash style cannot be null or empty.");
    return crashStyle;
  }

  @NonNull
  public String getCrashSymbolMethod() {
    final String crashSymbolMethod = (String) this.getField(CRASH_SYMBOL_METHOD);
    Validate.notNullOrEmpty(crashSymbolMethod, "Crash symbol method cannot be null or empty.");
    return crashSymbolMethod;
  }

  @NonNull
  public String getCrashDumpData() {
    final String crashDumpData = (String) this.getField(CRASH_DUMP_DATA);
    Validate.notNullOrEmpty(crashDumpData, "Crash dump data cannot be null or empty.");
    return crashDumpData;
  }

  /**
   * Setters only store values, and every field may stay null until build runs its checks. Session
   * id, transaction id and user fields are optional.
   */
  public final static class Builder {

    @Nullable
    private String logType;

    @Nullable
    private LogLevel logLevel;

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

    public Builder setLogLevel(@NonNull LogLevel logLevel) {
      this.logLevel = logLevel;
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
     * Checks run in this order and the first failing one aborts. Type, level, message, style,
     * symbol method and dump data are required. Transaction id is not checked here.
     */
    public ExceptionLog build() {
      Validate.notNullOrEmpty(this.logType, "Log type cannot be null or empty.");
      Validate.notNull(logLevel, "Log level cannot be null.");
      Validate.notNullOrEmpty(this.logMessage, "Log message cannot be null or empty.");
      Validate.notNullOrEmpty(crashStyle, "Crash style cannot be null or empty.");
      Validate.notNullOrEmpty(crashSymbolMethod, "Crash symbol method cannot be null or empty.");
      Validate.notNullOrEmpty(crashDumpData, "Crash dump data cannot be null or empty.");
      return new ExceptionLog(logType, logLevel, logMessage, crashStyle, crashSymbolMethod, crashDumpData,
                           sessionId, transactionId, userFields);
    }

  }
}
