package com.pridalio.android.crash.session;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.Validate;

/**
 * The log sent when a session starts: type and message "SESSION", level NONE, field "SessionID".
 */
public class SessionEvent extends LogEntry {

  private static final String SESSION_ID = "SessionID";

  private SessionEvent(@NonNull String sessionId) {
    super(LogEntry.newBuilder()
                  .setLogType("SESSION")
                  .setLogLevel(LogLevel.NONE)
                  .setLogMessage("SESSION")
                  .build());
    setField(SESSION_ID, sessionId);
  }

  public static class Builder {

    private String sessionId;

    public Builder setSessionId(@NonNull String sessionId) {
      this.sessionId = sessionId;
      return this;
    }

    public SessionEvent build() {
      Validate.notNullOrEmpty(sessionId, "Session ID cannot be null or empty.");
      return new SessionEvent(sessionId);
    }
  }
}
