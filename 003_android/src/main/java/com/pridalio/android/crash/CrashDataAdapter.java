package com.pridalio.android.crash;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Supplies user fields that are added to each crash log when the crash is reported.
 */
public interface CrashDataAdapter {

  @Nullable
  Map<String, Object> getUserFields();

}
