package com.pridalio.android.crash.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastCore;
import com.pridalio.android.application.ActivityLifecycleTracker;

import android.app.Activity;

/**
 * Follows the app session: a session starts with the first created activity (the one that gives
 * ToastCore its session ID), or at once when ToastCore already has a session, and calls
 * {@link #onSessionStart(String)} with its ID.
 */
public abstract class SessionTracker implements SessionProvider {

  @Nullable
  private volatile String sessionId;

  public void start() {
    final String current = ToastCore.getInstance().getSessionId();
    if (current != null) {
      startSession(current);
      return;
    }
    ActivityLifecycleTracker.registerActivityLifecycleCallbacks(
        new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
          @Override
          public void onActivityCreated(@NonNull Activity activity) {
            final String id = ToastCore.getInstance().getSessionId();
            if (id != null) {
              ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
              startSession(id);
            }
          }

          @Override
          public void onActivityStarted(@NonNull Activity activity) {
          }

          @Override
          public void onActivityResumed(@NonNull Activity activity) {
          }

          @Override
          public void onActivityPaused(@NonNull Activity activity) {
          }

          @Override
          public void onActivityStopped(@NonNull Activity activity) {
          }

          @Override
          public void onActivityDestroyed(@NonNull Activity activity) {
          }
        });
  }

  private void startSession(@NonNull String id) {
    sessionId = id;
    onSessionStart(id);
  }

  @Override
  public boolean isActive() {
    return sessionId != null;
  }

  @Nullable
  @Override
  public String getSessionId() {
    return sessionId;
  }

  protected abstract void onSessionStart(@NonNull String sessionId);

}
