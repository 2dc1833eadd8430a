package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;

public class CrashLogFilter extends LogFilter {
  /**
   * Constructor of {@link CrashLogFilter}.
   *
   * @param enabled Whether or not the filter is enabled.
   */
  public CrashLogFilter(boolean enabled) {
    super("CrashLogFilter", enabled);
  }

  /**
   * When enabled, drops every log whose type is exactly "CRASH". When disabled, it drops nothing.
   */
  @Override
  public int filter(@NonNull LogData log) {
    if (!isEnabled()) {
      return ACCEPT;
    }

    return "CRASH".equals(log.getLogType()) ? DENY : ACCEPT;
  }
}
