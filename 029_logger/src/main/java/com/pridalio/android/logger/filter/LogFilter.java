package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.internal.LogData;

/**
 * Returning true from filter removes the log from the ones passed on and reports it as filtered by
 * this filter.
 */
public interface LogFilter {
  /**
   * Filters log.
   *
   * @param log Log data.
   * @return {@code true} will be filtered. or {@code false}  otherwise.
   */
  boolean filter(LogData log);

  /**
   * Set whether or not filter is enabled.
   *
   * @param enabled specify whether or not to enable the filter.
   */
  void setEnabled(boolean enabled);

  /**
   * Returns whether or not filter is enabled.
   *
   * @return {@code true} If this filter is enabled
   */
  boolean isEnabled();

  /**
   * Returns name of filter.
   *
   * @return Name of filter
   */
  String getName();
}
