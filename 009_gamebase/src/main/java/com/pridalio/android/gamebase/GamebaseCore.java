/*
 * Singleton that starts the SDK in two ordered phases and holds the state later code reads.
 * activeApp must run first with the Application context: it prepares preferences, lifecycle
 * tracking, the network manager and GamebaseSystemInfo, then stores the context. initialize copies
 * the configuration into GamebaseSystemInfo, sets up and connects the WebSocket, then runs
 * launching over it. Only when the launching status is playable does it also initialize the Auth,
 * Purchase and Push modules. getScheduledThreadPool lazily creates one executor that the WebSocket
 * and the heartbeat share.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketConnectCallback;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Gamebase 초기화를 수행하는 클래스
 */
final class GamebaseCore {
    private static final String TAG = GamebaseCore.class.getSimpleName();

    /**
     * The pool is sized to the processor count plus one; for example, 4 cores give 5 core threads.
     */
    private static final int GAMEBASE_CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int GAMEBASE_CORE_POOL_SIZE = GAMEBASE_CPU_COUNT + 1;

    /**
     * Set only by activeApp, so a null value means activeApp has not run yet and initialize
     * refuses to continue.
     */
    private Context mApplicationContext;

    /**
     * Becomes true only inside the launching callback, after a successful launch.
     */
    private boolean mIsInitialized;

    private ScheduledExecutorService mScheduledThreadPool;

    /**
     * 인스턴스 참조를 반환
     */
    public static GamebaseCore getInstance() {
        return GamebaseCore.Singleton.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class Singleton {
        private static final GamebaseCore INSTANCE = new GamebaseCore();
    }

    /**
     * 생성자
     */
    private GamebaseCore() {
        // Initialize only once at the begin.
        mIsInitialized = false;

        Logger.setMessagePrefix("LogCat", "TCGB");
    }

    /**
     * Gamebase SDK의 등록을 수행한다.
     *
     * @param applicationContext Application Context
     */
    public void activeApp(Context applicationContext) {
        // Validation applicationContext
        Validate.notNull(applicationContext, "applicationContext");

        // Validation Internet Permission
        Validate.hasInternetPermissions(applicationContext, false);

        // Verify
        if (!(Application.class.isInstance(applicationContext))) {
            // The cast to Application further down depends on this check, so passing an Activity
            // context fails here instead.
            throw new IllegalStateException("Gamebase SDK is not active and cannot obtain the Application object");
        }

        // Active PreferenceUtil
        PreferencesUtil.initialize(applicationContext, "com.pridalio.gamebase");

        // Application Active
        GamebaseLifecycleTracker.getInstance().startTracking((Application) applicationContext);

        // Initialize GamebaseNetworkManager
        GamebaseNetworkManager.getInstance().initialize(applicationContext);

        // Initialize SystemInfo
        GamebaseSystemInfo.getInstance().initialize(applicationContext);

        // Save ApplicationContext
        mApplicationContext = applicationContext;
    }

    /**
     * 서버와 연결되는 WebSocket에 연결 후 Launching을 시작하고, 플레이 가능한 상태이면 Auth, Purchase, Push 모듈의 초기화 과정을 진행한다.
     *
     * @param activity Activity
     * @param configuration Gamebase에 대한 Configuration 정보
     * @param callback 수행 결과(성공 or 실패)에 대한 결과를 전달받는 Callback
     */
    public void initialize(Activity activity, GamebaseConfiguration configuration, @Nullable GamebaseDataCallback<LaunchingInfo> callback) {
        // Validation Activity
        Validate.notNull(activity, "activity");

        // Check activeApp
        if (mApplicationContext == null) {
            // Calls must come in order: activeApp first, then initialize.
            throw new IllegalStateException("You must be called 'activeApp()' before initialization.");
        }

        // Check initialized
        if (isInitialized()) {
            // Re-initialization is allowed. The flag is cleared so isInitialized reports false
            // until the new launching succeeds, and stays false if the connection or launching
            // fails.
            Logger.w(TAG, "It has already been initialized.");
            mIsInitialized = false;
        }

        // These values are written before the WebSocket is set up, because its server URL is read
        // from GamebaseSystemInfo.
        GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
        GamebaseSystemInfo.getInstance().setAppName(configuration.getAppName());
        GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());

        GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
        // A null or empty language code leaves GamebaseSystemInfo's existing language setting
        // untouched.
        if (configuration.getDisplayLanguageCode() != null && !configuration.getDisplayLanguageCode().isEmpty()) {
            GamebaseSystemInfo.getInstance().setDisplayLanguageCode(configuration.getDisplayLanguageCode());
        }

        // Initialize WebSocket
        GamebaseWebSocket.getInstance().initialize(GamebaseSystemInfo.getInstance().getServerUrl(), getScheduledThreadPool());

        // Init Launching
        GamebaseLaunching.getInstance().initialize(configuration.isEnablePopup() && configuration.isEnableLaunchingStatusPopup());

        // Connect and Request Launching
        GamebaseWebSocket.getInstance().connect(new WebSocketConnectCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, GamebaseException exception) {
                // On a connection error, launching never starts, the callback gets null launching
                // info, and mIsInitialized stays false.
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    return;
                }

                // Start Launching
                GamebaseLaunching.getInstance().startLaunching(activity, new GamebaseDataCallback<LaunchingInfo>() {
                    @Override
                    public void onCallback(LaunchingInfo launchingInfo, GamebaseException exception) {
                        // A launching error forwards whatever LaunchingInfo came back together
                        // with the exception, and skips module setup.
                        if (exception != null) {
                            if (callback != null) {
                                callback.onCallback(launchingInfo, exception);
                            }
                            return;
                        }

                        LaunchingStatus launchingStatus = launchingInfo.getStatus();
                        // A non-playable status still ends as a success with mIsInitialized set to
                        // true; only the module setup is skipped.
                        if (launchingStatus.isPlayable()) {
                            GamebaseCore.this.initializeModules(activity, configuration);
                        }

                        // Done
                        mIsInitialized = true;

                        // Success
                        if (callback != null) {
                            callback.onCallback(launchingInfo, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs only after a playable launch. The ban popup is on only when both the global popup flag
     * and the ban popup flag are true.
     */
    private void initializeModules(@NonNull Activity activity, @NonNull GamebaseConfiguration configuration) {
        Logger.d(TAG, "initializeModules()");

        // The sandbox flag comes from the launching result, so this must run after launching
        // completes.
        GamebaseAuth.getInstance().initialize(mApplicationContext, GamebaseLaunching.getInstance().isSandbox());
        GamebaseAuth.getInstance().setBanPopup(activity, configuration.isEnablePopup() && configuration.isEnableBanPopup());
        GamebasePurchase.getInstance().init(activity);
        GamebasePush.getInstance().initialize(configuration);
    }

    /**
     * Gamebase SDK의 초기화 여부를 반환한다.
     *
     * @return 초기화 상태 (초기화된 상태이면 true 반환, 그렇지 않으면 false 반환)
     */
    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Application Context 정보를 반환한다.
     *
     * @return Application Context
     */
    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public ScheduledExecutorService getScheduledThreadPool() {
        // The executor is created on the first call and the same instance is returned afterwards.
        if(mScheduledThreadPool == null) {
            Logger.v(TAG, "new ScheduledThreadPoolExecutor(size:" + GAMEBASE_CORE_POOL_SIZE + ")");
            mScheduledThreadPool = new ScheduledThreadPoolExecutor(GAMEBASE_CORE_POOL_SIZE);
        }
        return mScheduledThreadPool;
    }
}
