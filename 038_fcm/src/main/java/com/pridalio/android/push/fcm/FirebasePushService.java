/*
 * Supplies FCM push tokens for the push service. The constructor sets up analytics and registers
 * the "push-fcm" module. requestToken asks Firebase for the instance id and handles completion on
 * a shared background executor. It then hops to the UI thread, and the callback receives either a
 * token or a code 101 failure.
 */
package com.pridalio.android.push.fcm;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.RequestTokenCallback;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.module.ModuleRegistry;
import com.pridalio.android.util.UiThreadHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebasePushService extends PushService {
    private static final String TAG = FirebasePushService.class.getSimpleName();
    /**
     * The executor is static, so it is shared by every instance and runs completion listeners one
     * at a time. Each listener only reposts its work to the UI thread.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public FirebasePushService(@NonNull Context context) {
        super(context);

        ToastPushAnalytics.initialize(context);

        ModuleRegistry.register(context, "push-fcm");
    }

    public String getPushType() {
        return "FCM";
    }

    @Override
    public void requestToken(@NonNull Context context, @NonNull final RequestTokenCallback callback) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(executor, new OnCompleteListener<InstanceIdResult>() {

            @Override
            public void onComplete(@NonNull final Task<InstanceIdResult> task) {
                // Moving to the UI thread means every callback.onReceive call happens there,
                // whichever thread completed the task.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!task.isSuccessful()) {
                            // For example, an exception with message "timeout" produces "Fail to
                            // get a token caused by timeout". Without an exception, only the base
                            // text is sent.
                            String errorMessage = "Fail to get a token";
                            final Exception e = task.getException();
                            if (e != null)
                                errorMessage += String.format(" caused by %s", e.getMessage());

                            PushLog.e(TAG, errorMessage, e);

                            callback.onReceive(
                                    new PushResult(101,
                                            errorMessage,
                                            task.getException()),
                                    null);
                            // Returning here means the callback is called only once for each
                            // request.
                            return;
                        }

                        InstanceIdResult result = task.getResult();
                        // This covers a task that succeeds but yields no result. It reports the
                        // same code 101 with no token.
                        if (result == null) {
                            callback.onReceive(
                                    new PushResult(101,
                                            "Fail to get a token (InstanceIdResult is null)",
                                            task.getException()),
                                    null);
                            return;
                        }
                        
                        callback.onReceive(PushResult.newSuccess(), result.getToken());
                    }
                });
            }
        });
    }
}
