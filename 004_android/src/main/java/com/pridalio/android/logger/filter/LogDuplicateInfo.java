/*
 * Summarises a log entry for duplicate detection by hashing its type, level and body together and
 * keeping its creation time alongside. Equality looks only at the hash, so two logs with the same
 * content match whatever their times. compareTo orders entries by creation time, which lets
 * DuplicateLogFilter keep its list oldest-first and drop expired entries from the front.
 */
package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

class LogDuplicateInfo implements Comparable<LogDuplicateInfo> {
  private String mHashMd5;
  private long mCreateTime;

  LogDuplicateInfo(@NonNull LogData info) {
    // The three parts are joined with no separator before hashing.
    String target = info.getLogType() + info.getLogLevel() + info.getBody();

    mHashMd5 = md5(target);
    mCreateTime = info.getCreateTime();
  }

  private static String md5(String target) {
    try {
      return HashAlgorithm.md5().hash(target).toString();
    } catch (NoSuchAlgorithmException e) {
      // If the hash algorithm is unavailable, the raw joined text becomes the key, so equality
      // still compares the same content.
      return target;
    }
  }

  String getHashCode() {
    return mHashMd5;
  }

  long getCreateTime() {
    return mCreateTime;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + mHashMd5.hashCode();
    result = prime * result + Long.valueOf(mCreateTime).hashCode();
    return result;
  }

  @Override
  public boolean equals(Object object) {
    if (null == object) {
      return false;
    }

    if (getClass() != object.getClass()) {
      return false;
    }

    if (this == object) {
      return true;
    }

    LogDuplicateInfo target = (LogDuplicateInfo) object;
    // Only the hash is compared here; creation time plays no part in equality.
    return mHashMd5.equals(target.getHashCode());
  }

  @Override
  public int compareTo(@NonNull LogDuplicateInfo target) {
    // Entries with equal creation times compare as 0, so sorting leaves them in any relative
    // order.
    if (mCreateTime < target.getCreateTime()) {
      return -1;
    }

    if (mCreateTime > target.getCreateTime()) {
      return 1;
    }

    return 0;
  }

  @Override
  public String toString() {
    return "{\n\thashMd5= " + mHashMd5 + "\n\tcreateTime= " + mCreateTime + "\n}";
  }
}
