package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.internal.LogData;

public class SessionLogFilter extends AbstractLogFilter {
  /**
   * Constructor of {@link SessionLogFilter}.
   *
   * @param enabled Whether or not the filter is enabled.
   */
  SessionLogFilter(boolean enabled) {
    super(enabled);
  }

  /**
   * When enabled, drops every log whose type is exactly "SESSION". When disabled, it drops
   * nothing.
   */
  @Override
  public boolean filter(LogData log) {
    if (!super.isEnabled()) {
      return false;
    }

    return "SESSION".equals(log.getLogType());
  }
}
