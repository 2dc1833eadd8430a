/*
 * Runs the launch sequence for an Activity through a single LaunchingManager and turns the status
 * updates it reports into popups and listener calls. initialize must run before startLaunching and
 * the getters, since they use mLaunchingManager directly. After a successful launch the instance
 * registers with GamebaseLifecycleTracker, so entering the foreground restarts the manager and
 * entering the background stops it. Status updates reach onUpdate, may show the status popup
 * first, and then go to the registered listeners. The time a notice was last shown is saved in
 * preferences and given back to the manager through getLastCheckedNoticeTimeMillis.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.LaunchingClientAdapter;
import com.pridalio.android.gamebase.launching.LaunchingManager;
import com.pridalio.android.gamebase.launching.LaunchingOnUpdateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingIdpInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.NoticePopup;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebaseLaunching implements LaunchingClientAdapter, LaunchingOnUpdateListener, ActivityLifecycleTracker.ActivityLifecycleListener {
    private final static String TAG = GamebaseLaunching.class.getSimpleName();

    /**
     * 120 * 1000L = 120000 ms (two minutes), passed as the schedule delay to each LaunchingManager
     * that initialize creates.
     */
    private static final long LAUNCHING_SCHEDULE_DELAY_IN_MILLISECONDS  = 120 * 1000L;
    private static final long LAUNCHING_EXPIRE_INTERVAL_IN_MILLISECONDS = 30 * 1000L;

    /**
     * Copy-on-write, so notifyToStatusChanged can iterate while listeners are added or removed;
     * the set refuses duplicates, so registering the same listener twice returns false.
     */
    private final Set<LaunchingOnUpdateListener> mListeners = new CopyOnWriteArraySet<>();
    private LaunchingManager mLaunchingManager;
    private final LaunchingStatusPopup mLaunchingStatusPopup;
    private boolean mEnableLaunchingStatusPopup;
    /**
     * Set by each startLaunching call and held weakly, so this singleton does not keep the
     * Activity alive; when it has been collected, status popups are skipped.
     */
    private WeakReference<Activity> mWeakActivity;
    /**
     * Starts from preferences in the constructor (0 if nothing was ever saved) and changes only
     * through setLastCheckedNoticeTime.
     */
    private long mLastCheckedNoticeTimeMillis;

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that creation happen only once.
     */
    private static class Singleton {
        private static final GamebaseLaunching INSTANCE = new GamebaseLaunching();
    }

    public static GamebaseLaunching getInstance() {
        return Singleton.INSTANCE;
    }

    private GamebaseLaunching() {
        mLaunchingStatusPopup = new LaunchingStatusPopup();
        mLastCheckedNoticeTimeMillis = loadLastCheckedNoticeTime();
    }

    /**
     * Stops any earlier manager before replacing it, so a repeated initialize leaves one manager
     * scheduling; the new one reports back through this object as both client adapter and update
     * listener.
     */
    void initialize(boolean enableLaunchingStatusPopup) {
        Logger.d(TAG, "initialize()");

        if (mLaunchingManager != null) {
            mLaunchingManager.stop();
        }

        mLaunchingManager = new LaunchingManager(GamebaseCore.getInstance().getScheduledThreadPool(),
                LAUNCHING_SCHEDULE_DELAY_IN_MILLISECONDS, LAUNCHING_EXPIRE_INTERVAL_IN_MILLISECONDS);
        mLaunchingManager.setLaunchingClientAdapter(this);
        mLaunchingManager.setOnUpdateListener(this);

        mEnableLaunchingStatusPopup = enableLaunchingStatusPopup;
    }

    void startLaunching(@NonNull final Activity activity, @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "startLaunching()");

        mWeakActivity = new WeakReference<>(activity);

        // On failure the caller gets the exception at once, with no popup and no lifecycle
        // registration. On success the caller is called only when the status popup closes, which
        // is immediate when popups are disabled.
        mLaunchingManager.start(new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(final LaunchingInfo launchingInfo, final GamebaseException exception) {
                // In case of Launching fail.
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(launchingInfo, exception);
                    }
                    return;
                }

                // The tracker keeps a set, so repeated successful launches register this instance
                // only once.
                GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(GamebaseLaunching.this);

                if (isSandbox()) {
                    SimpleToast.showToast(activity, "Sandbox environment...", Toast.LENGTH_SHORT);
                }
                showLaunchingStatusPopup(activity, launchingInfo, new LaunchingStatusPopup.OnCloseListener() {
                    @Override
                    public void onClose() {
                        if (callback != null) {
                            callback.onCallback(launchingInfo, null);
                        }
                    }
                });
                // Called right after the popup is requested, not after it closes, so the notice is
                // shown along with the status popup.
                showNotice(activity, launchingInfo);
            }
        });
    }

    /**
     * When the manager reports no update is needed, the cached status (null if no launching info
     * exists) is returned synchronously; otherwise the manager fetches it and calls back itself.
     */
    void requestGetLaunchingStatusIfNeedUpdate(@Nullable GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatusIfNeedUpdate()");

        if (!mLaunchingManager.isNeedsUpdate()) {
            if (callback != null) {
                callback.onCallback(getLaunchingStatus(), null);
            }
            return ;
        }

        mLaunchingManager.updateLaunchingStatus(callback);
    }

    boolean registerOnUpdateStatusListener(@NonNull LaunchingOnUpdateListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.add(listener);
    }

    boolean unregisterOnUpdateStatusListener(@NonNull LaunchingOnUpdateListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.remove(listener);
    }

    private void onChangedLaunchingStatus(final LaunchingStatus status) {
        Logger.d(TAG, "onChangedLaunchingStatus()");

        // Requires that startLaunching has already set mWeakActivity; the result is null once the
        // Activity is collected.
        final Activity activity = mWeakActivity.get();

        // The popup appears only for an inspecting status, with popups enabled and a live
        // Activity, and listeners are then notified when it closes; in every other case they are
        // notified at once.
        if (status.isInspectingService() && mEnableLaunchingStatusPopup && activity != null) {
            showLaunchingStatusPopup(activity, mLaunchingManager.getLaunchingInfo(), new LaunchingStatusPopup.OnCloseListener() {
                @Override
                public void onClose() {
                    notifyToStatusChanged(status);
                }
            });
        } else {
            notifyToStatusChanged(status);
        }
    }

    private void notifyToStatusChanged(@NonNull LaunchingStatus status) {
        Logger.d(TAG, "notifyListener()");

        Validate.notNull(status, "status");

        // The copy-on-write set iterates over a snapshot, so a listener may register or unregister
        // from inside onUpdate.
        for (LaunchingOnUpdateListener listener : mListeners) {
            if (listener != null) {
                listener.onUpdate(status);
            }
        }
    }

    /**
     * Repeats itself until the status becomes playable. Each close re-reads the latest info from
     * the manager and, if it is not playable, schedules the popup again with a null listener, so
     * the caller's listener fires only once, after the first close.
     */
    private void showLaunchingStatusPopup(@NonNull final Activity activity, @NonNull final LaunchingInfo launchingInfo,
                                          @Nullable final LaunchingStatusPopup.OnCloseListener listener) {
        Logger.d(TAG, "showLaunchingStatusPopup()");

        if (!mEnableLaunchingStatusPopup) {
            if (listener != null) {
                listener.onClose();
            }
            return;
        }

        mLaunchingStatusPopup.show(activity, launchingInfo, new LaunchingStatusPopup.OnCloseListener() {
            @Override
            public void onClose() {
                Logger.v(TAG, "Launching status popup closed.");

                final LaunchingInfo newLaunchingInfo = mLaunchingManager.getLaunchingInfo();
                final LaunchingStatus status = newLaunchingInfo.getStatus();
                if (!status.isPlayable()) {
                    // new Handler() uses the looper of the calling thread; posting defers the
                    // re-show until this close callback has returned and the caller's listener has
                    // run.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLaunchingStatusPopup(activity, newLaunchingInfo, null);
                        }
                    });
                }
                
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    /**
     * Shown only for the six listed status codes; any other code neither shows the notice nor
     * updates the saved time.
     */
    private void showNotice(@NonNull Activity activity, @NonNull final LaunchingInfo launchingInfo) {
        if (!launchingInfo.hasNoticeInfo()) {
            return ;
        }

        LaunchingStatus status = launchingInfo.getStatus();
        switch (status.getCode()) {
            case LaunchingStatus.IN_SERVICE:
            case LaunchingStatus.RECOMMEND_UPDATE:
            case LaunchingStatus.IN_SERVICE_BY_QA_WHITE_LIST:
            case LaunchingStatus.REQUIRE_UPDATE:
            case LaunchingStatus.BLOCKED_USER:
            case LaunchingStatus.TERMINATED_SERVICE:
                // The time is saved before the popup is shown, so it counts as checked as soon as
                // it is displayed.
                final long lastCheckedNoticeTimeMillis = System.currentTimeMillis();
                setLastCheckedNoticeTime(lastCheckedNoticeTimeMillis);
                NoticePopup.show(activity, launchingInfo.getNoticeInfo());
                break;
            default:
                break;
        }
    }

    /**
     * Updates the field and the preference together, so the value reported to the manager matches
     * what the next constructor call will load.
     */
    private void setLastCheckedNoticeTime(long checkedTimeMillis) {
        mLastCheckedNoticeTimeMillis = checkedTimeMillis;
        saveLastCheckedNoticeTime(checkedTimeMillis);
    }

    private void saveLastCheckedNoticeTime(long checkedTimeMillis) {
        PreferencesUtil.putLong(GamebasePreferenceKeys.LAUNCHING_LAST_CHECKED_NOTICE_TIME, checkedTimeMillis);
    }

    private long loadLastCheckedNoticeTime() {
        return PreferencesUtil.getLong(GamebasePreferenceKeys.LAUNCHING_LAST_CHECKED_NOTICE_TIME, 0L);
    }

    /**
     * Host code forwards activity results here so the status popup can handle results of
     * activities it launched.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLaunchingStatusPopup.onActivityResult(requestCode, resultCode, data);
    }

    LaunchingInfo getLaunchingInfo() {
        return mLaunchingManager.getLaunchingInfo();
    }

    LaunchingStatus getLaunchingStatus() {
        LaunchingInfo launchingInfo = getLaunchingInfo();

        if (launchingInfo != null) {
            return launchingInfo.getStatus();
        }

        return null;
    }

    /**
     * Returns 0 when there is no launching info or no status.
     */
    int getLaunchingStatusCode() {
        LaunchingStatus status = getLaunchingStatus();

        if (status != null) {
            return status.getCode();
        }

        return 0;
    }

    /**
     * Throws IllegalStateException when no launching info exists yet; otherwise compares the app
     * type code to "SANDBOX" ignoring case, so "sandbox" also matches.
     */
    boolean isSandbox() {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo == null) {
            throw new IllegalStateException("Gamebase is not initialized yet. Please initialize the gamebase first and call this method.");
        }

        String appTypeCode = launchingInfo.getAppTypeCode();
        return "SANDBOX".equalsIgnoreCase(appTypeCode);
    }

    /**
     * Returns null until launching info is available; the same holds for the provider lookup and
     * getAppKey below.
     */
    Map<String, LaunchingIdpInfo> getIdpInfo() {
        LaunchingInfo launchingInfo = getLaunchingInfo();

        if (launchingInfo != null) {
            return launchingInfo.getIdpInfo();
        }

        return null;
    }

    LaunchingIdpInfo getIdpInfo(String providerName) {
        LaunchingInfo launchingInfo = getLaunchingInfo();

        if (launchingInfo != null) {
            return launchingInfo.getIdpInfo(providerName);
        }

        return null;
    }

    String getAppKey(@NonNull String tcProductType) {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getAppKey(tcProductType);
        }

        return null;
    }

    // ActivityLifecycleTracker callback
    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        // Restarts the manager with no callback, so foreground restarts produce no launch result
        // and report changes only through onUpdate.
        mLaunchingManager.start(null);
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        mLaunchingManager.stop();
    }

    @Override
    public String getUserId() {
        return GamebaseAuth.getInstance().getUserId();
    }

    @Override
    public long getLastCheckedNoticeTimeMillis() {
        return mLastCheckedNoticeTimeMillis;
    }

    @Override
    public void onUpdate(LaunchingStatus status) {
        onChangedLaunchingStatus(status);
    }
}
