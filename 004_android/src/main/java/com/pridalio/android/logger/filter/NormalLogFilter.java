package com.pridalio.android.logger.filter;

import android.util.Log;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;

public class NormalLogFilter extends LogFilter {

  /**
   * Constructor of {@link NormalLogFilter}.
   *
   * @param enabled Whether or not the filter is enabled.
   */
  public NormalLogFilter(boolean enabled) {
    super("NormalLogFilter", enabled);

  }

  /**
   * When enabled, drops every log of type "NORMAL" and writes each checked type to Logcat.
   */
  @Override
  public int filter(@NonNull LogData log) {
    if (!super.isEnabled()) {
      return ACCEPT;
    }
    Log.i("NormalLogFilter", log.getLogType());
    return "NORMAL".equals(log.getLogType()) ? DENY : ACCEPT;
  }
}
