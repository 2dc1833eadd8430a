package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Drops a log whose type, level, tag and message match one seen within the expiry window. Entries
 * are kept sorted by create time.
 */
public class DuplicateLogFilter extends LogFilter {
  private static final int DEFAULT_DUPLICATE_FILTER_CAPACITY = 2048;
  private static final long DEFAULT_DUPLICATE_FILTER_EXPIRE_TIME_MILLIS = 2000L;

  private final List<LogDuplicateInfo> mComparedInfo = new ArrayList<>();
  private final int mCapacity;
  private long mDuplicateInfoExpireTimeMillis;

  /**
   * Constructor of {@link DuplicateLogFilter}
   *
   * @param enabled Whether or not the filter is enabled.
   */
  public DuplicateLogFilter(boolean enabled) {
    this(DEFAULT_DUPLICATE_FILTER_CAPACITY, DEFAULT_DUPLICATE_FILTER_EXPIRE_TIME_MILLIS, enabled);
  }

  /**
   * Constructor of {@link DuplicateLogFilter}
   *
   * @param capacity                       Capacity of duplicate logs you can save.
   * @param duplicateInfoExpireTimeMillis Time to expiration of saved duplicate information.
   * @param enabled                        Whether or not the filter is enabled.
   */
  DuplicateLogFilter(int capacity, long duplicateInfoExpireTimeMillis, boolean enabled) {
    super("DuplicateLogFilter", enabled);
    mCapacity = capacity;
    mDuplicateInfoExpireTimeMillis = duplicateInfoExpireTimeMillis;
  }

  /**
   * Set time to expiration of saved duplicate information.
   *
   * @param time       Time to expiration.
   * @param toTimeUnit Time unit to convert time to {@code milliseconds}.
   */
  public void setExpireTimeMillis(long expireTimeMillis) {
    mDuplicateInfoExpireTimeMillis = expireTimeMillis;
  }

  /**
   * Returns time to expiration of saved duplicate information.
   *
   * @return time to expiration of saved duplicate information.
   */
  public long getDuplicateInfoExpiredTime() {
    return mDuplicateInfoExpireTimeMillis;
  }

  @Override
  public int filter(@NonNull LogData log) {
    if (!super.isEnabled()) {
      return ACCEPT;
    }

    long currentTime = System.currentTimeMillis();
    Iterator<LogDuplicateInfo> itInfo = mComparedInfo.iterator();
    // Removal stops at the first entry that is still fresh, which works only because the list is
    // sorted by create time. With 2000 ms and now = 10000, entries created before 8000 are
    // dropped.
    while (itInfo.hasNext()) {
      LogDuplicateInfo info = itInfo.next();
      if (info.getCreateTime() >= currentTime - mDuplicateInfoExpireTimeMillis) {
        break;
      }
      itInfo.remove();
    }

    LogDuplicateInfo info = new LogDuplicateInfo(log);
    // A match does not refresh the stored entry. A message logged at 0 and repeated at 1500 is
    // dropped, but a repeat at 2100 passes.
    if (mComparedInfo.contains(info)) {
      return DENY;
    }

    // At capacity, index 0 is removed, which is the oldest entry.
    if (mComparedInfo.size() >= mCapacity) {
      mComparedInfo.remove(0);
    }

    mComparedInfo.add(info);
    // The list is re-sorted because an incoming create time may be older than the stored ones.
    Collections.sort(mComparedInfo, new Comparator<LogDuplicateInfo>() {
      @Override
      public int compare(LogDuplicateInfo lhs, LogDuplicateInfo rhs) {
        return lhs.compareTo(rhs);
      }
    });
    return ACCEPT;
  }

  @Override
  public String toString() {
    return mComparedInfo.toString();
  }
}
