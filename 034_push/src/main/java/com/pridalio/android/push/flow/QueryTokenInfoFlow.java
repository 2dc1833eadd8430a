/*
 * Looks up the server record for the most recently stored push token and hands the outcome to a
 * QueryTokenInfoCallback on the UI thread. execute reads the configuration, push type and latest
 * token from the ToastPushInstance, stops early with code 105 when no token exists, adds the
 * tenant suffix when a tenant is set, and sends a PushToken query through a new PushApiClient. The
 * early exit and both API callbacks all end in deliverResult, so the caller's callback always runs
 * on the UI thread.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.QueryTokenInfoCallback;
import com.pridalio.android.push.ToastPushConfiguration;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.ToastPushInstance;
import com.pridalio.android.push.ToastPushTenant;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.PushApiClient;
import com.pridalio.android.push.api.PushToken;
import com.pridalio.android.util.UiThreadHelper;

public final class QueryTokenInfoFlow implements Flow {

    @NonNull
    private final Context context;
    @NonNull
    private final ToastPushInstance pushInstance;
    @NonNull
    private final QueryTokenInfoCallback callback;

    public QueryTokenInfoFlow(@NonNull Context context,
                              @NonNull ToastPushInstance pushInstance,
                              @NonNull QueryTokenInfoCallback callback) {
        this.context = context;
        this.pushInstance = pushInstance;
        this.callback = callback;
    }

    @Override
    @AnyThread
    public void execute() {
        final ToastPushConfiguration configuration = this.pushInstance.getConfiguration();
        final String appKey = configuration.getAppKey();
        final String pushType = this.pushInstance.getPushType();

        // An empty or null latest token means nothing was registered, so no request is sent and
        // code 105 is reported with no TokenInfo.
        if (TextUtils.isEmpty(this.pushInstance.getLatestToken())) {
            deliverResult(new PushResult(105,
                    "Token has never been registered."), null);
            return;
        }

        String token;

        // With a tenant, the server key is the token plus the separator and the tenant id, for
        // example "abc" with tenant "t1" gives "abc#tenant=t1", which is the same form
        // RegisterTokenFlow sends.
        final ToastPushTenant tenant = this.pushInstance.getTenant();
        if (tenant != null) {
            token = this.pushInstance.getLatestToken() + TENANT_SEPARATOR + tenant.getId();
        } else {
            token = this.pushInstance.getLatestToken();
        }

        final PushToken tokenInfoRequest = new PushToken(token, pushType);

        final PushApiClient client = new PushApiClient(this.context, configuration.getServiceZone());
        client.queryToken(appKey, tokenInfoRequest, new ApiCallback<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo info) {
                deliverResult(PushResult.newSuccess(), info);
            }

            @Override
            public void onFailure(ToastPushException e) {
                // A 40401 failure maps to 105, the same code as the never-registered case, and any
                // other server error becomes 104.
                final int code = e.getCode() == 40401 ? 105 : 104;
                logError(pushInstance.getUserId(), token, "Failed to get tokeninfo.");
                final PushResult result = new PushResult(code, e.getMessage(), e);
                deliverResult(result, null);
            }
        });
    }

    /**
     * Posts to the UI thread, so the callback runs there whichever thread called execute or the
     * API callback.
     */
    private void deliverResult(@NonNull final PushResult pushResult, final @Nullable TokenInfo tokenInfo) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onQuery(pushResult, tokenInfo);
            }
        });
    }

    private void logError(@Nullable String userId, @Nullable String token,
                          @NonNull String errorMessage) {
        PushAuditLogger.traceError(this.context, "QUERY", errorMessage,
                this.pushInstance.getPushType(), userId, token, null, null);
    }
}
