/*
 * Runs the token register and query flows behind the public PushSdk calls, on the one instance
 * kept by InstanceHolder. The state field lets only one register or query run at a time. Each call
 * moves it out of Initial or Finished, and a wrapper callback sets it back to Finished before the
 * caller's callback runs. Both flows get a token from the PushRegistrar that PushProviderFactory
 * builds for the push type, then hand that token to the TokenApi singleton; query first tries the
 * token saved in PushStorage. Each call returns a start code at once, and the outcome arrives
 * later through the callback.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.analytics.ResendStorage;
import com.pridalio.android.pushsdk.internal.ActivityLifecycleRegistrar;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.PushStorage;
import com.pridalio.android.pushsdk.internal.audit.AuditLogSender;
import com.pridalio.android.pushsdk.internal.audit.RegisterSystemAudit;
import com.pridalio.android.pushsdk.provider.PushProviderFactory;
import com.pridalio.android.pushsdk.provider.PushRegistrar;
import com.pridalio.android.pushsdk.server.ServiceZones;
import com.pridalio.android.pushsdk.server.TokenApi;
import com.pridalio.android.pushsdk.util.StringUtils;

import java.util.Map;

/**
 * 토스트 푸시에 접근하기 위한 interface. <br>
 * 최초로 단말이 실행되고 푸시 토큰이 등록되기 전까지는 반드시 register()
 * 메소드를 호출해야 토스트 푸시 서버로부터 푸시를 받을 수 있습니다. <br>
 * query() 메소드는 현재 단말에 저장되어 있는 토큰 정보를 가져오고 기존
 * 토큰이 변경되었을 경우 서버에 등록된 토큰 정보도 함께 변경하는 역할을 하고 있습니다.
 */
final class PushService {
    /**
     * register/query 호출이 겹치지 않도록 진행 상태를 기록합니다.
     */
    enum State {
        /**
         * Initial and Finished accept a new call; Registering and Querying mark a flow whose
         * callback has not yet fired.
         */
        Initial,
        Registering,
        Querying,
        Finished
    }

    /**
     * Checked at the start of register and query, and set back to Finished by markFinished.
     */
    State state;

    PushService() {
        state = State.Initial;
    }

    private static PushService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Called from each finishing wrapper and after a failed synchronous start, so a later register
     * or query is accepted again.
     */
    private void markFinished() {
        state = State.Finished;
    }

    public final int register(final PushParams params,
                              final PushSdk.OnRegister callback) {
        // Example: a query that has not yet called back leaves state at Querying. A register then
        // returns ERROR_ALREADY_IN_PROGRESS (4) at once and never fires its callback;
        // PushSdk.register reports that code to its callback itself.
        if (state != State.Initial && state != State.Finished) {
            PushLogger.error("register,already in progress(" + state + ")!");
            return PushSdk.ERROR_ALREADY_IN_PROGRESS;
        }
        state = State.Registering;
        // The app key is masked in the log, while userId and the params' string form are written
        // as they are.
        PushLogger.debug(
                String.format("register,appKey=<secret>,userId=%s,params=%s",
                        params.getUserId(), params));

        Context context = params.getContext();
        // Analytics is set up with the collector URL of the params' service zone before any token
        // work. The resend queue starts on the application context, not on the context passed in.
        PushAnalyticsImpl.initialize(context, ServiceZones.getUrls(params.getServiceZone()).collectorUrl, params.getAppKey());
        // 사전 작업
        ActivityLifecycleRegistrar.getInstance().register(context);
        ResendStorage.InstanceHolder.getInstance().startResend(context.getApplicationContext());

        // Resets state before it forwards the code, so the caller's callback can start a new
        // register or query from inside fire.
        PushSdk.OnRegister finishing = new PushSdk.OnRegister() {
            @Override
            public void fire(int code) {
                markFinished();
                callback.fire(code);
            }
        };

        // Token 요청
        final String provider = params.getPushType().getProvider();
        final PushRegistrar registrar = PushProviderFactory.create(params.getPushType());
        // The provider call returns a start code now and reports the token later through this
        // callback.
        int provideResult = registrar.register(context, new PushRegistrar.Callback() {
            @Override
            public void onSuccess(@Nullable String token) {
                // The token from the provider, which may be null, is sent to the server. The code
                // that TokenApi reports through onError becomes the final result.
                TokenApi.SingletonHolder.INSTANCE.register(params, token, new TokenApi.StatusCallback() {
                    @Override
                    public void onError(int code) {
                        finishing.fire(code);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                PushLogger.error(
                        String.format(
                            "register,%s,error=%d,message=%s",
                            provider,
                            PushSdk.ERROR_SYSTEM_FAIL,
                            message));
                // The caller is told of the failure before the audit log is built and sent.
                finishing.fire(PushSdk.ERROR_SYSTEM_FAIL);

                // Audit
                RegisterSystemAudit audit = new RegisterSystemAudit(params);
                audit.setErrorMessage("request token is failure : " + message);
                AuditLogSender.send(audit);
            }
        });

        // If the provider could not start, the flow is over, so state is reset here and the code
        // goes back to the caller.
        if (provideResult != PushSdk.ERROR_NONE) {
            markFinished();
        }
        return provideResult;
    }

    public final int query(final PushParams params,
                           final PushSdk.OnQuery callback) {
        if (state != State.Initial && state != State.Finished) {
            PushLogger.error("query,already in progress(" + state + ")!");
            return PushSdk.ERROR_ALREADY_IN_PROGRESS;
        }
        state = State.Querying;
        PushLogger.debug(String.format("query,appKey=<secret>,userId=%s",
                params.getUserId()));

        // Callback 설정
        PushSdk.OnQuery finishing = new PushSdk.OnQuery() {
            @Override
            public void fire(int code, Map<String, Object> map) {
                markFinished();
                callback.fire(code, map);
            }
        };

        // Push token 요청
        Context context = params.getContext();
        // PushStorage is a shared singleton, and its context must be set before loadToken reads
        // the token saved for these params.
        PushStorage storage = PushStorage.InstanceHolder.INSTANCE;
        storage.context = context;
        String token = storage.loadToken(params);

        // With no saved token, the provider is asked for one first, and the query then runs with
        // the new token as in the else branch.
        if (StringUtils.isBlank(token)) {
            PushRegistrar registrar = PushProviderFactory.create(params.getPushType());

            int provideResult = registrar.register(context, new PushRegistrar.Callback() {
                @Override
                public void onSuccess(@Nullable String token) {
                    TokenApi.SingletonHolder.INSTANCE.queryToken(params, token, new TokenApi.QueryCallback() {
                        @Override
                        public void onResult(int resultCode, Map<String, Object> tokenInfoMap) {
                            finishing.fire(resultCode, tokenInfoMap);
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    PushLogger.error(
                            String.format(
                                "query,error=%s",
                                message));
                    // The caller gets a null map, which PushSdk.query turns into a result with
                    // null TokenInfo.
                    finishing.fire(PushSdk.ERROR_SYSTEM_FAIL, null);

                    RegisterSystemAudit audit = new RegisterSystemAudit(params);
                    audit.setErrorMessage("request token is failure : " + message);
                    AuditLogSender.send(audit);
                }
            });

            if (provideResult != PushSdk.ERROR_NONE) {
                markFinished();
            }

            return provideResult;
        } else {
            // A saved token skips the provider, so ERROR_NONE is returned at once and every
            // outcome comes through the callback.
            TokenApi.SingletonHolder.INSTANCE.queryToken(params, token, new TokenApi.QueryCallback() {
                @Override
                public void onResult(int resultCode, Map<String, Object> tokenInfoMap) {
                    finishing.fire(resultCode, tokenInfoMap);
                }
            });

            return PushSdk.ERROR_NONE;
        }
    }

    /**
     * 싱글톤 인스턴스 홀더.
     */
    static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first used, which the JVM does once, so all callers share
         * one state.
         */
        static final PushService instance = new PushService();

        private InstanceHolder() {
        }
    }

    public static class IdListener extends GcmIdListener {
    }
}
