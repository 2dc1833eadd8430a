package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Drops logs whose type exactly matches one of a set of types. The match is case-sensitive, and an
 * empty set drops nothing.
 */
public class LogTypeFilter extends LogFilter {
  /**
   * A copy-on-write set lets filter() iterate while the types are changed from another thread.
   */
  private final Set<String> mLogTypes = new CopyOnWriteArraySet<>();

  /**
   * Constructor of {@link LogTypeFilter}.
   *
   * @param enabled Whether or not the filter is enabled.
   */
  public LogTypeFilter(boolean enabled) {
    super("LogTypeFilter", enabled);
  }

  /**
   * Constructor of {@link LogTypeFilter} with passed logType data.
   *
   * @param type    log type's value
   * @param enabled Whether or not the filter is enabled.
   */
  LogTypeFilter(@NonNull String type, boolean enabled) {
    this(enabled);
    setLogType(type);
  }

  /**
   * Constructor of {@link LogTypeFilter} with passed logType data.
   *
   * @param types   log type's values
   * @param enabled Whether or not the filter is enabled.
   */
  public LogTypeFilter(@NonNull Collection<String> types, boolean enabled) {
    this(enabled);
    setFilterLogTypes(types);
  }

  /**
   * Returns collection of log types.
   *
   * @return collection of existing log types.
   */
  Collection<String> getLogType() {
    // Returns a copy, so callers cannot change the set through it.
    return new ArrayList<>(mLogTypes);
  }

  /**
   * Set logType to filter value.
   *
   * @param type Set log type.
   */
  void setLogType(@NonNull String type) {
    setFilterLogTypes(Collections.singletonList(type));
  }

  /**
   * Set logType to filter values.
   *
   * @param types Set log types.
   */
  public void setFilterLogTypes(@NonNull Collection<String> types) {
    // Replaces the current types instead of adding to them. Duplicates in the input collapse.
    if (!mLogTypes.isEmpty()) {
      mLogTypes.clear();
    }
    mLogTypes.addAll(types);
  }

  /**
   * Add log type to filter value.
   *
   * @param type add log type
   */
  void addLogType(@NonNull String type) {
    mLogTypes.add(type);
  }

  /**
   * Add log types to filter value.
   *
   * @param types add log types
   */
  void addLogType(@NonNull Collection<String> types) {
    mLogTypes.addAll(types);
  }

  /**
   * Delete existing log type from filter values.
   *
   * @param type deleted log type
   */
  void removeLogType(String type) {
    mLogTypes.remove(type);
  }

  @Override
  public int filter(@NonNull LogData log) {
    if (!super.isEnabled()) {
      return ACCEPT;
    }

    for (String type : mLogTypes) {
      if (type.equals(log.getLogType())) {
        return DENY;
      }
    }

    return ACCEPT;
  }
}
