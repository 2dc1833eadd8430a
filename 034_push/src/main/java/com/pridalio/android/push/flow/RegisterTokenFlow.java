/*
 * Gets a push token from the push provider and registers it with the push server along with user
 * id, agreement and locale data. It then reports the server's TokenInfo through a
 * RegisterTokenCallback on the UI thread. execute captures the user id and the latest stored
 * token, adding the tenant suffix when a tenant is set. If the user id or agreement is still
 * missing, it first queries the server record of the old token to fill them in, and only then does
 * requestNewToken ask the provider. After a successful registration the raw token and agreement
 * are saved in PushPreferences, and the record is queried again for the callback. The mutable
 * fields carry state across these asynchronous steps in that order.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.QueryTokenInfoCallback;
import com.pridalio.android.push.RegisterTokenCallback;
import com.pridalio.android.push.RequestTokenCallback;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.ToastPushConfiguration;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.ToastPushInstance;
import com.pridalio.android.push.ToastPushTenant;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.PushApiClient;
import com.pridalio.android.push.api.PushToken;
import com.pridalio.android.push.api.PushRegistration;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.TimeZoneUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

public final class RegisterTokenFlow implements Flow {

    @NonNull
    private final Context context;
    @NonNull
    private final ToastPushInstance pushInstance;
    @NonNull
    private final RegisterTokenCallback callback;

    /**
     * Set only when a tenant exists, and appended to the provider token before it is registered.
     */
    @Nullable
    private String tenantId;
    /**
     * Starts as the instance's or tenant's user id, may be filled from the server record, and
     * falls back to the device id.
     */
    @Nullable
    private String userId;
    /**
     * Previously stored token, tenant-suffixed when a tenant exists, and sent as oldToken when it
     * differs from the new one.
     */
    @Nullable
    private String latestToken;

    /**
     * Null means the caller gave none; it is then resolved from the server record, the locally
     * saved agreement, or the default.
     */
    @Nullable
    private ToastPushAgreement agreement;

    public RegisterTokenFlow(@NonNull Context context, @NonNull ToastPushInstance pushInstance,
                             @Nullable ToastPushAgreement agreement,
                             @NonNull RegisterTokenCallback callback) {
        this.context = context;
        this.pushInstance = pushInstance;
        this.agreement = agreement;
        this.callback = callback;
    }

    @Override
    @AnyThread
    public void execute() {
        this.userId = this.pushInstance.getUserId();
        this.latestToken = this.pushInstance.getLatestToken();

        final ToastPushTenant tenant = this.pushInstance.getTenant();
        if (tenant != null) {
            this.tenantId = tenant.getId();
            // A tenant replaces the instance user id with the tenant's own, even when the tenant's
            // is empty.
            this.userId = tenant.getUserId();

            // Only a non-empty token gets the suffix, so an empty one stays empty and later skips
            // both the query and the oldToken step.
            if (!TextUtils.isEmpty(this.latestToken)) {
                this.latestToken += TENANT_SEPARATOR + this.tenantId;
            }
        }

        // Missing data is first recovered from the server copy of the old token; when both values
        // are present, that round trip is skipped.
        if (TextUtil.isEmpty(this.userId) || this.agreement == null) {
            queryExistingToken();
        } else {
            requestNewToken();
        }
    }

    private void queryExistingToken() {
        queryTokenInfo(this.latestToken, new QueryTokenInfoCallback() {
            @Override
            public void onQuery(@NonNull PushResult result, @Nullable TokenInfo tokenInfo) {
                // Code 105 (no token, or the server doesn't know it) is not fatal and registration
                // continues with the values already known; any other failure ends the flow.
                if (result.isFailure() && result.getCode() != 105) {
                    deliverResult(result, null);
                    return;
                }

                // Server values fill only gaps, so a user id or agreement supplied by the caller
                // takes precedence.
                if (tokenInfo != null) {
                    if (TextUtil.isEmpty(userId)) {
                        userId = tokenInfo.getUserId();
                    }

                    if (agreement == null) {
                        agreement = tokenInfo.getAgreement();
                    }
                }

                requestNewToken();
            }
        });
    }

    private void requestNewToken() {
        this.pushInstance.getService().requestToken(this.context, new RequestTokenCallback() {
            @Override
            public void onReceive(@NonNull PushResult result, @Nullable String token) {
                // A provider failure is passed on unchanged, while a success that carries no token
                // is reported as 101.
                if (result.isFailure()) {
                    logError("GET_TOKEN", token, "Failed to get a token with a push provider",
                            result.getMessage());
                    deliverResult(result, null);
                    return;
                } else if (TextUtil.isEmpty(token)) {
                    logError("GET_TOKEN", token, "Failed to get a token with a push provider",
                            result.getMessage());
                    deliverResult(new PushResult(101, "Token is null or empty"), null);
                    return;
                }

                // The unsuffixed token is kept for local storage, while the suffixed one is sent
                // to the server.
                final String originalToken = token;
                // The device id is sent as deviceId and also becomes the user id when none was
                // found.
                final String registeredUserId = com.pridalio.android.push.util.DeviceIds.getDeviceId(context);

                if (tenantId != null) {
                    token += TENANT_SEPARATOR + tenantId;
                }

                if (TextUtil.isEmpty(userId)) {
                    userId = registeredUserId;
                }

                // Agreement fallback order: the caller's or server's value, then the last one
                // saved locally, then the default.
                if (agreement == null) {
                    final ToastPushAgreement latestAgreement = pushInstance.getLatestAgreement();
                    agreement = latestAgreement != null ? latestAgreement : ToastPushAgreement.defaultAgreement();
                }

                final ToastPushConfiguration configuration = pushInstance.getConfiguration();
                final String appKey = configuration.getAppKey();
                final ServiceZone serviceZone = configuration.getServiceZone();
                final String pushType = pushInstance.getService().getPushType();

                final PushRegistration.Builder builder = PushRegistration.builder(token)
                        .agreement(agreement)
                        .country(configuration.getCountry())
                        .language(configuration.getLanguage())
                        .deviceId(registeredUserId)
                        .pushType(pushType)
                        .timeZone(TimeZoneUtil.getId())
                        .userId(userId);

                // Both sides are in suffixed form. For example, stored "a#tenant=t" and new
                // "b#tenant=t" differ, so the change is audited and "a#tenant=t" is sent as
                // oldToken. An empty stored token sends no oldToken.
                if (!TextUtil.isEmpty(latestToken) && !token.equals(latestToken)) {
                    auditTrace("REGISTER", token, latestToken, "Refresh a token");
                    builder.oldToken(latestToken);
                }

                final PushApiClient client = new PushApiClient(context, serviceZone);

                client.registerToken(appKey, builder.build(), new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // Local state changes only after the server accepts the registration, so a
                        // failed attempt leaves the previous token stored.
                        PushPreferences.getPreferences(context).putToken(context, pushType, originalToken);
                        // The agreement sent is kept as the latest one for this push type.
                        PushPreferences.getPreferences(context).putAgreement(context, pushType, agreement);

                        // The registration response string is the token queried here, and that
                        // query's result, success or failure, becomes the final result.
                        queryTokenInfo(s, new QueryTokenInfoCallback() {
                            @Override
                            public void onQuery(@NonNull PushResult result, @Nullable TokenInfo tokenInfo) {
                                deliverResult(result, tokenInfo);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ToastPushException e) {
                        // Every registration failure is reported as 104, without the 40401 mapping
                        // that queries use.
                        final PushResult result = new PushResult(104, e.getMessage(), e);
                        deliverResult(result, null);
                    }
                });
            }
        });
    }

    /**
     * Shared query helper that invokes its callback directly, not through the UI thread. An empty
     * token returns 105 at once without a request.
     */
    private void queryTokenInfo(@Nullable String token, @NonNull final QueryTokenInfoCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onQuery(new PushResult(105,
                    "Token has never been registered."), null);
            return;
        }

        final String pushType = this.pushInstance.getPushType();
        final ToastPushConfiguration configuration = pushInstance.getConfiguration();
        final PushToken tokenInfoRequest = new PushToken(token, pushType);

        final PushApiClient client = new PushApiClient(this.context, configuration.getServiceZone());
        client.queryToken(configuration.getAppKey(), tokenInfoRequest, new ApiCallback<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo info) {
                callback.onQuery(PushResult.newSuccess(), info);
            }

            @Override
            public void onFailure(ToastPushException e) {
                // 40401 becomes 105, so queryExistingToken treats an unknown token like having no
                // token at all.
                final int code = e.getCode() == 40401 ? 105 : 104;
                final PushResult result = new PushResult(code, e.getMessage(), e);
                callback.onQuery(result, null);
            }
        });
    }

    /**
     * Every final outcome of the flow goes through here so onRegister runs on the UI thread.
     */
    private void deliverResult(@NonNull final PushResult result, @Nullable final TokenInfo tokenInfo) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(result, tokenInfo);
            }
        });
    }

    /**
     * Records a token change using the userId field's value at the moment of the call.
     */
    private void auditTrace(@NonNull String action, @Nullable String newToken, @NonNull String oldToken,
                            @NonNull String message) {
        PushAuditLogger.traceWithOldToken(this.context, action, message,
                this.pushInstance.getPushType(), this.userId, newToken, oldToken);
    }

    /**
     * The provider's message goes into the audit details as detailMessage, next to the current
     * userId field.
     */
    private void logError(@NonNull String action, @Nullable String token,
                          @NonNull String errorMessage, @NonNull String errorDetail) {
        final Map<String, Object> details = new HashMap<>();
        details.put("detailMessage", errorDetail);

        PushAuditLogger.log(this.context, LogLevel.ERROR, action, errorMessage,
                this.pushInstance.getPushType(), this.userId, token, details, null);
    }
}
