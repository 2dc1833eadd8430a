package com.pridalio.android.crash.session;

import androidx.annotation.Nullable;

/**
 * The current session, whose ID crash logs carry.
 */
public interface SessionProvider {

  boolean isActive();

  @Nullable
  String getSessionId();

}
