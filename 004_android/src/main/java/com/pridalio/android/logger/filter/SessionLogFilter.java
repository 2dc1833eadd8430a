package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;

public class SessionLogFilter extends LogFilter {
  /**
   * Constructor of {@link SessionLogFilter}.
   *
   * @param enabled Whether or not the filter is enabled.
   */
  public SessionLogFilter(boolean enabled) {
    super("SessionLogFilter", enabled);
  }

  /**
   * When enabled, drops every log whose type is exactly "SESSION". When disabled, it drops
   * nothing.
   */
  @Override
  public int filter(@NonNull LogData log) {
    if (!super.isEnabled()) {
      return ACCEPT;
    }

    return "SESSION".equals(log.getLogType()) ? DENY : ACCEPT;
  }
}
