package com.pridalio.android.logger.filter;

import android.support.annotation.NonNull;

import com.pridalio.android.log.TLog;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.internal.LogData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds named filters. The six reserved ones are always present, since addFilter rejects existing
 * keys and removeFilter rejects reserved ones.
 */
public class LogFilterHandler {
  private static final String TAG = LogFilterHandler.class.getSimpleName();

  private final Map<String, LogFilter> mFilters = new HashMap<>();

  public interface Callback {
    void onPassed(Collection<LogData> targetLogs);
    void onFiltered(Collection<LogData> targetLogs, LogFilter filter);
  }
  /**
   * The constructor of {@link LogFilterHandler}.
   */
  public LogFilterHandler() {
    // All reserved filters start disabled, so by default every log passes.
    addFilter(LogFilterKeys.NORMAL_LOG_FILTER, new NormalLogFilter(false));
    addFilter(LogFilterKeys.CRASH_LOG_FILTER, new CrashLogFilter(false));
    addFilter(LogFilterKeys.SESSION_LOG_FILTER, new SessionLogFilter(false));
    addFilter(LogFilterKeys.LOG_TYPE_FILTER, new LogTypeFilter(false));
    addFilter(LogFilterKeys.LOG_LEVEL_FILTER, new LogLevelFilter(false));
    addFilter(LogFilterKeys.LOG_DUPLICATE_FILTER, new LogDuplicateFilter(false));
  }

  /**
   * Set whether or not log filter is enabled.
   *
   * @param key     Key of log filter.
   * @param enabled specify whether or not to enable the log filter.
   */
  public void setEnabled(@NonNull String key, boolean enabled) {
    LogFilter filter = getFilter(key);
    if (filter == null) {
      return;
    }
    filter.setEnabled(enabled);
  }

  /**
   * Returns whether or not filter is enabled.
   *
   * @param key     Key of log filter.
   * @return {@code true} If this log filter is enabled
   */
  public boolean isEnabled(@NonNull String key) {
    LogFilter filter = getFilter(key);
    if (filter == null) {
      return false;
    }
    return filter.isEnabled();
  }

  /**
   * Add a log filter. the key of the log filter has to be unique and the reserved key cannot be added.
   *
   * @param key    Key of log filter.
   * @param filter Specific log filter implementation.
   */
  public void addFilter(@NonNull String key, @NonNull LogFilter filter) {
    // An existing key is never replaced. To change that filter, disable it or use another key.
    if (mFilters.containsKey(key)) {
      TLog.w(TAG, "The \"" + key + "\" key already exists.");
      return;
    }

    mFilters.put(key, filter);
  }

  /**
   * Delete the log filter.
   *
   * @param key Key of log filter.
   */
  public void removeFilter(@NonNull String key) {
    if (LogFilterKeys.isReservedFilterKey(key)) {
      return;
    }
    mFilters.remove(key);
  }

  /**
   * Filtered logs based on rules according to existing filter.
   *
   * @param logs     Various log data such as normal logs, crash logs, and so on.
   * @param callback Callback of the result for log filter.
   */
  public void filter(@NonNull Collection<? extends LogData> logs,
                     @NonNull LogFilterHandler.Callback callback) {
    // Works on a copy, so the caller's collection is left unchanged.
    Collection<LogData> targetLogs = new LinkedList<>(logs);
    // Filters run in HashMap order, not insertion order. A log taken by one filter is not shown to
    // later ones, so when two filters match, which one reports it is not fixed.
    for (String key : mFilters.keySet()) {
      LogFilter filter = mFilters.get(key);
      List<LogData> detectedLogs = new ArrayList<>();
      for (LogData log : targetLogs) {
        if (filter.filter(log)) {
          detectedLogs.add(log);
        }
      }

      // onFiltered fires at most once per filter, and only with a non-empty list.
      if (detectedLogs.size() > 0) {
        targetLogs.removeAll(detectedLogs);
        callback.onFiltered(detectedLogs, filter);
      }
    }

    // onPassed is skipped when nothing remains, including for empty input.
    if (targetLogs.size() > 0) {
      callback.onPassed(targetLogs);
    }
  }

  /**
   * The cast is unchecked. Asking for the wrong type throws ClassCastException at the caller's
   * assignment, not here. A missing key logs a warning and returns null.
   */
  public <T extends LogFilter> T getFilter(@NonNull String key) {
    if (!mFilters.containsKey(key)) {
      TLog.w(TAG, "No filter exists for \"" + key + "\"");
      return null;
    }
    return (T) mFilters.get(key);
  }

  public boolean isEnabledNormalFilter() {
    return isEnabled(LogFilterKeys.NORMAL_LOG_FILTER);
  }

  public void setEnabledNormalFilter(boolean enabled) {
    NormalLogFilter filter = getFilter(LogFilterKeys.NORMAL_LOG_FILTER);
    if (filter == null) {
      return;
    }
    filter.setEnabled(enabled);
  }

  public boolean isEnabledCrashFilter() {
    return isEnabled(LogFilterKeys.CRASH_LOG_FILTER);
  }

  public void setEnabledCrashFilter(boolean enabled) {
    CrashLogFilter filter = getFilter(LogFilterKeys.CRASH_LOG_FILTER);
    if (filter == null) {
      return;
    }
    filter.setEnabled(enabled);
  }

  public boolean isEnabledSessionFilter() {
    return isEnabled(LogFilterKeys.SESSION_LOG_FILTER);
  }

  public void setEnabledSessionFilter(boolean enabled) {
    SessionLogFilter filter = getFilter(LogFilterKeys.SESSION_LOG_FILTER);
    if (filter == null) {
      return;
    }
    filter.setEnabled(enabled);
  }

  public boolean isEnabledTypeFilter() {
    return isEnabled(LogFilterKeys.LOG_TYPE_FILTER);
  }

  public void setEnabledTypeFilter(boolean enabled) {
    LogTypeFilter filter = getFilter(LogFilterKeys.LOG_TYPE_FILTER);
    if (filter == null) {
      return;
    }
    filter.setEnabled(enabled);
  }

  public boolean isEnabledLevelFilter() {
    return isEnabled(LogFilterKeys.LOG_LEVEL_FILTER);
  }

  public void setEnabledLevelFilter(boolean enabled) {
    LogLevelFilter filter = getFilter(LogFilterKeys.LOG_LEVEL_FILTER);
    if (filter == null) {
      return;
    }
    filter.setEnabled(enabled);
  }

  public boolean isEnabledDuplicateFilter() {
    return isEnabled(LogFilterKeys.LOG_DUPLICATE_FILTER);
  }

  public void setEnabledDuplicateFilter(boolean enabled) {
    LogDuplicateFilter filter = getFilter(LogFilterKeys.LOG_DUPLICATE_FILTER);
    if (filter == null) {
      return;
    }
    filter.setEnabled(enabled);
  }


  public Collection<String> getLogType() {
    LogTypeFilter filter = getFilter(LogFilterKeys.LOG_TYPE_FILTER);
    if (filter == null) {
      return null;
    }
    return filter.getLogType();
  }

  public void setLogType(Collection<String> types) {
    LogTypeFilter filter = getFilter(LogFilterKeys.LOG_TYPE_FILTER);
    if (filter == null) {
      return;
    }
    filter.setLogType(types);
  }

  public LogLevel getLogLevel() {
    LogLevelFilter filter = getFilter(LogFilterKeys.LOG_LEVEL_FILTER);
    if (filter == null) {
      // Matches LogLevelFilter's default level.
      return LogLevel.DEBUG;
    }
    return filter.getLogLevel();
  }

  public void setLogLevel(LogLevel level) {
    LogLevelFilter filter = getFilter(LogFilterKeys.LOG_LEVEL_FILTER);
    if (filter == null) {
      return;
    }
    filter.setLogLevel(level);
  }

  public void setDuplicateLogExpiredTime(long time, TimeUnit unit) {
    LogDuplicateFilter filter = getFilter(LogFilterKeys.LOG_DUPLICATE_FILTER);
    if (filter == null) {
      return;
    }
    filter.setDuplicateInfoExpiredTime(time, unit);
  }
}
