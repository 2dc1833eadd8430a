/*
 * Obtains a Tencent push token for the caller. requestToken reads any stored token on a background
 * thread, then registerForToken calls the Tencent register API and posts a PushResult and the
 * token back on the UI thread. The token from the latest successful registration is kept in a
 * field, so a later failure with code 10002 can still report success with it. When no token is
 * stored, registration runs twice, and the first success only triggers the second call.
 */
package com.pridalio.android.push.tencent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.RequestTokenCallback;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.audit.SdkUsageLogger;
import com.pridalio.android.util.UiThreadHelper;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Service class to support Tencent push.
 */
public class TencentPushService extends PushService {

    private static final String TAG = TencentPushService.class.getSimpleName();
    /**
     * One thread shared by every instance, so the preference reads and register calls queue one
     * after another in submission order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Set on each successful non-empty registration and cleared on any failure other than the
     * reused 10002 case.
     */
    private String cachedToken;

    public TencentPushService(@NonNull Context context) {
        super(context);
        SdkUsageLogger.report(context, "push-tencent");
    }

    @Override
    public String getPushType() {
        return "TENCENT";
    }

    @Override
    public void requestToken(@NonNull final Context context,
                             @NonNull final RequestTokenCallback callback) {
        EXECUTOR.execute(new Runnable() {
            public void run() {
                // This local shadows the field and is never passed to the callback; it only
                // decides whether registration must run twice.
                String cachedToken = PushPreferences.getPreferences(context).getToken(context, "TENCENT");
                PushLog.i(TAG, "PushPreferences getToken : " + cachedToken);
                // A missing or empty stored token passes needRegister as true. For example, a
                // fresh install registers once, ignores that result, then registers again.
                registerForToken(context, callback, TextUtils.isEmpty(cachedToken));
            }
        });
    }

    @WorkerThread
    private void registerForToken(@NonNull final Context context,
                                  @NonNull final RequestTokenCallback callback,
                                  final boolean needRegister) {
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // On the first pass the returned data is discarded, and only the second
                // registration, with needRegister false, reaches the callback.
                if (needRegister) {
                    registerForToken(context, callback, false);
                    return;
                }

                // Data must be non-null here, because its string form is used as the token.
                final String token = data.toString();

                final PushResult result;
                // An empty token still reaches the callback, but with code 101 instead of 0, and
                // the cached token is left as it was.
                if (!TextUtils.isEmpty(token)) {
                    result = new PushResult(0, "SUCCESS");

                    cachedToken = token;
                } else {
                    result = new PushResult(101, "Fail to get a token");
                }
                // Callers always receive the result on the UI thread, whichever thread the Tencent
                // library used for this callback.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReceive(result, token);
                    }
                });
            }

            @Override
            public void onFail(Object data, final int errCode, String msg) {
                // Error 10002: reuse the token obtained earlier, if any
                if (errCode == 10002 && !TextUtils.isEmpty(cachedToken)) {
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onReceive(new PushResult(0, "SUCCESS"),
                                               cachedToken);
                        }
                    });
                    return;
                }

                // Any other failure drops the cached token, so a later 10002 with no success in
                // between reports failure instead of reusing a stale token.
                cachedToken = null;

                // For example, errCode 5 with msg "timeout" becomes "Fail to get a token (5)
                // timeout".
                final String message = String.format(Locale.getDefault(),
                                                     "Fail to get a token (%d) %s", errCode, msg);

                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure on the first pass of a double registration also ends here,
                        // with code 101 and a null token and no second attempt.
                        callback.onReceive(new PushResult(101,
                                                          message), null);
                    }
                });
            }
        });
    }
}
