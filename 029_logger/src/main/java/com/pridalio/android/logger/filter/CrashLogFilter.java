package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.internal.LogData;

class CrashLogFilter extends AbstractLogFilter {
  /**
   * Constructor of {@link CrashLogFilter}.
   *
   * @param enabled Whether or not the filter is enabled.
   */
  CrashLogFilter(boolean enabled) {
    super(enabled);
  }

  /**
   * When enabled, drops every log whose type is exactly "CRASH". When disabled, it drops nothing.
   */
  @Override
  public boolean filter(LogData log) {
    if (!isEnabled()) {
      return false;
    }

    return "CRASH".equals(log.getLogType());
  }
}
