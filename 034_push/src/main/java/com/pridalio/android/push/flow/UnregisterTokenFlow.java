/*
 * Removes the latest stored push token from the push server and reports the result to an
 * UnregisterTokenCallback on the UI thread. execute builds the server-side token, adding the
 * tenant suffix when a tenant is set, pairs it with the push type in a PushPair, and calls
 * unregisterToken through a new PushApiClient. On success the server's response string is passed
 * along. On failure the error is written to the audit trail and reported as 104 with a null token.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.ToastPushConfiguration;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.ToastPushInstance;
import com.pridalio.android.push.ToastPushTenant;
import com.pridalio.android.push.UnregisterTokenCallback;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.PushApiClient;
import com.pridalio.android.push.api.PushPair;
import com.pridalio.android.util.UiThreadHelper;

public final class UnregisterTokenFlow implements Flow {

    @NonNull
    private final Context context;
    @NonNull
    private final ToastPushInstance pushInstance;
    @NonNull
    private final UnregisterTokenCallback callback;

    public UnregisterTokenFlow(@NonNull Context context,
                               @NonNull ToastPushInstance pushInstance,
                               @NonNull UnregisterTokenCallback callback) {
        this.context = context;
        this.pushInstance = pushInstance;
        this.callback = callback;
    }

    @Override
    @AnyThread
    public void execute() {
        final ToastPushConfiguration configuration = this.pushInstance.getConfiguration();
        final String appKey = configuration.getAppKey();

        // With no stored token, code 0 and a null token are reported without contacting the
        // server.
        if (TextUtils.isEmpty(this.pushInstance.getLatestToken())) {
            deliverResult(new PushResult(0,
                    "Already a token has been unregistered."), null);
            return;
        }

        String token;

        // The suffixed form must match what registration sent, for example "abc#tenant=t1", or the
        // server would be asked about a different key.
        final ToastPushTenant tenant = this.pushInstance.getTenant();
        if (tenant != null) {
            token = this.pushInstance.getLatestToken() + TENANT_SEPARATOR + tenant.getId();
        } else {
            token = this.pushInstance.getLatestToken();
        }

        final PushPair request = new PushPair(this.pushInstance.getPushType(), token);
        final PushApiClient client = new PushApiClient(this.context, configuration.getServiceZone());
        client.unregisterToken(appKey, request, new ApiCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The server's response string is handed to the callback as the token value.
                deliverResult(PushResult.newSuccess(), s);
            }

            @Override
            public void onFailure(ToastPushException e) {
                // 상위로 전달할, ResultCode
                final PushResult result = new PushResult(104, e.getMessage(), e);

                // The log records the instance user id and the exact token that was sent, with the
                // exception attached.
                logError("UNREGISTER", pushInstance.getUserId(), token, "Failed to unregister token.", e);

                deliverResult(result, null);
            }
        });
    }

    private void deliverResult(@NonNull final PushResult pushResult, final @Nullable String pushToken) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onUnregister(pushResult, pushToken);
            }
        });
    }

    /**
     * Unlike the query flow's logger, this one takes the action name and passes the throwable
     * through to the audit record.
     */
    private void logError(@NonNull String action,
                          @Nullable String userId,
                          @Nullable String token,
                          @NonNull String errorMessage,
                          @Nullable Throwable throwable) {
        PushAuditLogger.traceError(this.context, action, errorMessage,
                this.pushInstance.getPushType(), userId, token, null, throwable);
    }
}
