/*
 * Supplies the FCM push type to the SDK. The constructor initializes push analytics, registers the
 * notification launch tracker on API 31 and above, and reports SDK usage. requestToken fetches a
 * token through the process-wide TokenProvider from TokenProviderFactory, with completion running
 * on a shared single-thread executor. It then switches to the UI thread to turn the TokenResult
 * into a PushResult and a token for the caller's callback.
 */
package com.pridalio.android.push.fcm;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.RequestTokenCallback;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.audit.SdkUsageLogger;
import com.pridalio.android.util.UiThreadHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebasePushService extends PushService {

    private static final String TAG = FirebasePushService.class.getSimpleName();

    /**
     * This executor is static, so every instance shares one background thread and token
     * completions from all callers run there one at a time.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * From API 31 a notification starts the app's activity directly; this tracker sends the OPENED
     * event and calls the listeners when such a launch is created.
     */
    private static final NotificationLaunchTracker LAUNCH_TRACKER = new NotificationLaunchTracker();

    public FirebasePushService(@NonNull final Context context) {
        super(context);
        ToastPushAnalytics.initialize(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // One tracker per process: registering again replaces the earlier registration.
            ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(LAUNCH_TRACKER);
            ActivityLifecycleTracker.registerActivityLifecycleCallbacks(LAUNCH_TRACKER);
        }
        SdkUsageLogger.report(context, "push-fcm");
    }

    @Override
    public String getPushType() {
        return "FCM";
    }

    @Override
    public void requestToken(@NonNull final Context context,
                             @NonNull final RequestTokenCallback callback) {
        // The factory returns one provider per process, either InstanceId-based or
        // Messaging-based, so this call works the same way for either backend.
        TokenProviderFactory.getProvider().fetchToken(EXECUTOR, new TokenProvider.TokenCallback() {
            @Override
            public void onResult(@NonNull final TokenProvider.TokenResult result) {
                // The callback is always invoked on the UI thread, no matter which executor thread
                // delivered the result.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isSuccessful() is false when the token is null or when an exception was
                        // recorded.
                        if (!result.isSuccessful()) {
                            Exception exception = result.getException();
                            String message = "Fail to get a token";
                            if (exception != null) {
                                // For example, an exception whose message is "timeout" gives "Fail
                                // to get a token caused by timeout". When there is no exception,
                                // the plain message is kept.
                                message += String.format(" caused by %s", exception.getMessage());
                            }
                            PushLog.e(TAG, message, exception);
                            // On failure the callback receives a null token along with code 101
                            // and the cause.
                            callback.onReceive(new PushResult(101, message,
                                    exception), null);
                            return;
                        }
                        String token = result.getToken();
                        PushResult code = token != null ?
                                PushResult.newSuccess() :
                                new PushResult(101, "Fail to get a token " +
                                        "(token is null)");
                        callback.onReceive(code, token);
                    }
                });
            }
        });
    }
}
