package com.pridalio.android.gamebase;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.stubs.StubHosts;
import com.pridalio.stubs.gamebase.GamebaseGateway;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the Gamebase tests: a gateway stand-in per test, an activity, activeApp and
 * initialize through the facade, and waits that keep the main looper running. The SDK's
 * singletons live for the whole JVM, so each test logs out what an earlier one left logged in.
 */
abstract class GamebaseTestSupport {
    static final String APP_ID = "gb-test-app";

    GamebaseGateway gateway;
    Activity activity;

    void startGateway() throws Exception {
        startGatewayWithoutActiveApp();
        Gamebase.activeApp(activity.getApplication());
    }

    /** The gateway and an activity only, as the Unity engine has them. */
    void startGatewayWithoutActiveApp() throws Exception {
        gateway = GamebaseGateway.start(StubHosts.sslContext());
        gateway.registerApp(APP_ID);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    void stopGateway() throws Exception {
        try {
            logoutIfLoggedIn();
            if (field(GamebaseWebSocket.getInstance(), "mWebSocketClient") != null
                    && GamebaseWebSocket.getInstance().isConnected()) {
                GamebaseWebSocket.getInstance().disconnect();
            }
        } finally {
            if (gateway != null) {
                gateway.close();
            }
        }
    }

    /** initialize with the launching status popups on or off; returns what its callback got. */
    Result<LaunchingInfo> initialize(boolean popups) {
        GamebaseConfiguration configuration = new GamebaseConfiguration.Builder()
                .setAppId(APP_ID)
                .setAppVersion("1.0.0")
                .enableLaunchingStatusPopup(popups)
                .build();
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(activity, configuration, result::set);
        return result;
    }

    Result<AuthToken> loginGuest() {
        Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, "guest", result::set);
        return result.await();
    }

    /** Logs out the user an earlier test may have left logged in. */
    static void logoutIfLoggedIn() {
        if (GamebaseAuth.getInstance().isLogin()) {
            call((GamebaseCallback cb) -> Gamebase.logout(cb));
        }
    }

    /** Whether the class is in the build. */
    static boolean present(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Runs a GamebaseCallback call and returns its exception (null on success). */
    static GamebaseException call(java.util.function.Consumer<GamebaseCallback> call) {
        Result<Object> result = new Result<>();
        call.accept(exception -> result.set(null, exception));
        return result.await().exception;
    }

    /** Makes the cached launching info older than its 30 s lifetime, so the next check asks the gateway. */
    static void expireLaunchingInfo() throws Exception {
        Object manager = field(GamebaseLaunching.getInstance(), "mLaunchingManager");
        Field last = manager.getClass().getDeclaredField("mLastUpdateTimeMillis");
        last.setAccessible(true);
        last.setLong(manager, 0L);
    }

    /** Forgets when the last heartbeat went out, so the next start() sends one at once. */
    static void resetHeartbeatClock() throws Exception {
        Field last = GamebaseHeartbeat.class.getDeclaredField("mLastRequestTimeMillis");
        last.setAccessible(true);
        last.setLong(GamebaseHeartbeat.getInstance(), 0L);
    }

    static boolean heartbeatScheduled() throws Exception {
        return field(GamebaseHeartbeat.getInstance(), "mScheduledHeartbeat") != null;
    }

    static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Clicks a dialog's positive button; the dialog delivers the click through the main looper. */
    static void clickPositive(android.app.AlertDialog dialog) {
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a GamebaseDataCallback received. */
    static final class Result<T> {
        final AtomicReference<Boolean> done = new AtomicReference<>(false);
        volatile T data;
        volatile GamebaseException exception;

        void set(T data, GamebaseException exception) {
            this.data = data;
            this.exception = exception;
            done.set(true);
        }

        Result<T> await() {
            waitFor(done::get);
            return this;
        }

        T success() {
            await();
            assertNull(String.valueOf(exception), exception);
            return data;
        }
    }
}
