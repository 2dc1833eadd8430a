package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.internal.LogData;

/**
 * Drops logs below a minimum level. The default is DEBUG.
 */
class LogLevelFilter extends AbstractLogFilter {
  private static final LogLevel DEFAULT_LOG_LEVEL = LogLevel.DEBUG;

  private LogLevel mLevel;

  /**
   * Constructor of {@link LogLevelFilter}.
   *
   * @param enabled Whether or not the filter is enabled.
   */
  LogLevelFilter(boolean enabled) {
    this(DEFAULT_LOG_LEVEL, enabled);
  }

  /**
   * Constructor of {@link LogLevelFilter}.
   *
   * @param level   The minimum LogLevel of logs to pass.
   * @param enabled Whether or not the filter is enabled.
   */
  LogLevelFilter(LogLevel level, boolean enabled) {
    super(enabled);
    mLevel = level;
  }

  /**
   * Set the minimum log level that is not filtered.
   *
   * @param level The minimum log level.
   */
  void setLogLevel(LogLevel level) {
    mLevel = level;
  }

  /**
   * Returns the minimum log level that is not filtered.
   *
   * @return the minimum log level.
   */
  LogLevel getLogLevel() {
    return mLevel;
  }

  /**
   * Compares the declaration order of LogLevel constants, so reordering that enum changes what is
   * dropped. A log at exactly the minimum level passes.
   */
  @Override
  public boolean filter(LogData log) {
    // If target log level is lower than minimum LogLevel, it is filtered.
    return isEnabled() && log.getLogLevel().ordinal() < mLevel.ordinal();
  }
}
