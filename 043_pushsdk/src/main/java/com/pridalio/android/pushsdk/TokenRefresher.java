/*
 * Registers the push token again when the provider reports it invalid, with no app call involved,
 * by reusing the parameters saved under "GCM" in PushStorage. A new token from GcmProvider is sent
 * through TokenApi.register, and the results are only logged. The PushService state and the app
 * callbacks are not touched.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.PushStorage;
import com.pridalio.android.pushsdk.provider.GcmProvider;
import com.pridalio.android.pushsdk.provider.PushRegistrar;
import com.pridalio.android.pushsdk.server.TokenApi;

final class TokenRefresher {
    private TokenRefresher() {
    }

    static void onTokenInvalidated(final Context context) {
        PushLogger.debug("warning,token invalidated!");
        PushStorage storage = PushStorage.InstanceHolder.INSTANCE;
        storage.context = context;

        // With no saved GCM parameters there is nothing to register again, so it logs and stops.
        final PushParams params = storage.loadParams("GCM");
        if (params == null) {
            PushLogger.error("Saved parameters is invalid");
            return;
        }
        GcmProvider provider = new GcmProvider(params.getPushType());
        provider.register(context, new PushRegistrar.Callback() {
            @Override
            public void onSuccess(@Nullable String registerId) {
                TokenApi.SingletonHolder.INSTANCE.register(params, registerId, new TokenApi.StatusCallback() {
                    @Override
                    public void onError(int code) {
                        PushLogger.debug("Complete to register token : " + code);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                PushLogger.error("Fail to receive token : " + message);
            }
        });
    }
}
