/*
 * Fetches an FCM token by calling FirebaseMessaging.getToken() and Task.addOnCompleteListener
 * through Reflect, so both methods are bound at run time. The completed task's result, or null, is
 * wrapped with its exception in a TokenResult on the given executor. Any exception thrown while
 * looking up or invoking these methods is also delivered as a failed TokenResult through the
 * executor, so the callback runs in both cases.
 */
package com.pridalio.android.push.fcm;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pridalio.android.util.Reflect;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

class MessagingTokenProvider implements TokenProvider {

    @NonNull
    private final FirebaseMessaging messaging;

    MessagingTokenProvider(@NonNull final FirebaseMessaging messaging) {
        this.messaging = messaging;
    }

    MessagingTokenProvider() {
        this(FirebaseMessaging.getInstance());
    }

    @Override
    public void fetchToken(@NonNull final Executor executor,
                           @NonNull final TokenCallback callback) {
        try {
            // The Task comes back as a plain Object, so the listener method must be looked up on
            // Task.class and invoked reflectively.
            Object task = Reflect.invoke(FirebaseMessaging.class, messaging, "getToken");
            // The parameter types select the overload that takes an Executor, so completion runs
            // on the caller's executor.
            Method addOnCompleteListener = Reflect.getMethod(Task.class, "addOnCompleteListener",
                    new Class[]{Executor.class, OnCompleteListener.class});
            Reflect.invoke(task, addOnCompleteListener, new Object[]{executor, new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull final Task<String> task) {
                    // getResult() is called only when the task succeeded, because it throws on a
                    // failed task.
                    callback.onResult(new TokenResult(task.isSuccessful() ? task.getResult() : null,
                            task.getException()));
                }
            }});
        } catch (final Exception exception) {
            // The failure is posted to the executor instead of being reported inline, so the
            // callback runs on the same thread as a normal completion rather than synchronously
            // inside fetchToken.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new TokenResult(null, exception));
                }
            });
        }
    }
}
