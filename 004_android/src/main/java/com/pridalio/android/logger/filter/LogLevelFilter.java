package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogLevel;
import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;

/**
 * Drops logs below a minimum level. The default is DEBUG.
 */
public class LogLevelFilter extends LogFilter {
  private static final LogLevel DEFAULT_LOG_LEVEL = LogLevel.DEBUG;

  private LogLevel mLevel;

  /**
   * Constructor of {@link LogLevelFilter}.
   *
   * @param enabled Whether or not the filter is enabled.
   */
  public LogLevelFilter(boolean enabled) {
    this(DEFAULT_LOG_LEVEL, enabled);
  }

  /**
   * Constructor of {@link LogLevelFilter}.
   *
   * @param level   The minimum LogLevel of logs to pass.
   * @param enabled Whether or not the filter is enabled.
   */
  public LogLevelFilter(LogLevel level, boolean enabled) {
    super("LogLevelFilter", enabled);
    mLevel = level;
  }

  /**
   * Set the minimum log level that is not filtered.
   *
   * @param level The minimum log level.
   */
  public void setFilterLogLevel(LogLevel level) {
    mLevel = level;
  }

  /**
   * Returns the minimum log level that is not filtered.
   *
   * @return the minimum log level.
   */
  public LogLevel getLogLevel() {
    return mLevel;
  }

  /**
   * Compares the priorities of the LogLevel constants. A log at exactly the minimum level passes.
   */
  @Override
  public int filter(@NonNull LogData log) {
    // If target log level is lower than minimum LogLevel, it is filtered.
    return isEnabled() && log.getLogLevel().priority() < mLevel.priority() ? DENY : ACCEPT;
  }
}
