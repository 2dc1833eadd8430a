package com.pridalio.android.logger.filter;

import android.util.Log;

import com.pridalio.android.logger.internal.LogData;

public class NormalLogFilter extends AbstractLogFilter {

  /**
   * Constructor of {@link NormalLogFilter}.
   *
   * @param enabled Whether or not the filter is enabled.
   */
  NormalLogFilter(boolean enabled) {
    super(enabled);

  }

  /**
   * When enabled, drops every log of type "NORMAL" and writes each checked type to Logcat.
   */
  @Override
  public boolean filter(LogData log) {
    if (!super.isEnabled()) {
      return false;
    }
    Log.i("NormalLogFilter", log.getLogType());
    return "NORMAL".equals(log.getLogType());
  }
}
