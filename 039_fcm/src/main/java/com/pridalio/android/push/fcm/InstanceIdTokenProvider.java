/*
 * Fetches an FCM token through the FirebaseInstanceId API. fetchToken requests the instance id
 * result, and on completion, run on the caller's executor, wraps the token or null together with
 * the task's exception in a TokenResult. TokenProviderFactory tries this provider first and falls
 * back to MessagingTokenProvider when this class cannot be loaded.
 */
package com.pridalio.android.push.fcm;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.Executor;

class InstanceIdTokenProvider implements TokenProvider {

    @NonNull
    private final FirebaseInstanceId instanceId;

    InstanceIdTokenProvider(@NonNull final FirebaseInstanceId instanceId) {
        this.instanceId = instanceId;
    }

    InstanceIdTokenProvider() {
        this(FirebaseInstanceId.getInstance());
    }

    @Override
    public void fetchToken(@NonNull final Executor executor,
                           @NonNull final TokenCallback callback) {
        instanceId.getInstanceId().addOnCompleteListener(executor,
                new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull final Task<InstanceIdResult> task) {
                        // getResult() is read only after a successful task, because calling it on
                        // a failed Task throws.
                        InstanceIdResult result = task.isSuccessful() ? task.getResult() : null;
                        String token = task.isSuccessful() && result != null ?
                                result.getToken() : null;
                        callback.onResult(new TokenResult(token, task.getException()));
                    }
                });
    }
}
