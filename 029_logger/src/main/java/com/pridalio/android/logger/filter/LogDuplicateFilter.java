package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.internal.LogData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drops a log whose type, level, tag and message match one seen within the expiry window. Entries
 * are kept sorted by create time.
 */
class LogDuplicateFilter extends AbstractLogFilter {
  private static final int DEFAULT_DUPLICATE_FILTER_CAPACITY = 2048;
  private static final long DEFAULT_DUPLICATE_FILTER_EXPIRE_TIME_MILLIS = 2000L;

  private final List<LogDuplicateInfo> mComparedInfo = new ArrayList<>();
  private final int mCapacity;
  private long mDuplicateInfoExpireTimeMillis;

  /**
   * Constructor of {@link LogDuplicateFilter}
   *
   * @param enabled Whether or not the filter is enabled.
   */
  LogDuplicateFilter(boolean enabled) {
    this(DEFAULT_DUPLICATE_FILTER_CAPACITY, DEFAULT_DUPLICATE_FILTER_EXPIRE_TIME_MILLIS, enabled);
  }

  /**
   * Constructor of {@link LogDuplicateFilter}
   *
   * @param capacity                       Capacity of duplicate logs you can save.
   * @param duplicateInfoExpireTimeMillis Time to expiration of saved duplicate information.
   * @param enabled                        Whether or not the filter is enabled.
   */
  LogDuplicateFilter(int capacity, long duplicateInfoExpireTimeMillis, boolean enabled) {
    super(enabled);
    mCapacity = capacity;
    mDuplicateInfoExpireTimeMillis = duplicateInfoExpireTimeMillis;
  }

  /**
   * Set time to expiration of saved duplicate information.
   *
   * @param time       Time to expiration.
   * @param toTimeUnit Time unit to convert time to {@code milliseconds}.
   */
  public void setDuplicateInfoExpiredTime(long time, TimeUnit toTimeUnit) {
    mDuplicateInfoExpireTimeMillis = toTimeUnit.toMillis(time);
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
  public boolean filter(LogData log) {
    if (!super.isEnabled()) {
      return false;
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
      return true;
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
    return false;
  }

  @Override
  public String toString() {
    return mComparedInfo.toString();
  }
}
