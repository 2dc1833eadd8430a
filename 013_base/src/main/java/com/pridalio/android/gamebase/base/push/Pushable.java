/*
 * Contract for a push provider adapter: init, then register or query with an options map, with
 * results sent back through callbacks that all share one onError.
 */
package com.pridalio.android.gamebase.base.push;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

public interface Pushable {
    void init();

    void registerPush(@NonNull Map<String, Object> options, @NonNull PushCallback callback);

    void queryPush(@NonNull Map<String, Object> options, @NonNull PushConfigurationCallback callback);

    /**
     * Base for the callbacks below, so each failure path reports a GamebaseException the same way.
     */
    interface PushErrorCallback {
        void onError(GamebaseException error);
    }

    interface PushCallback extends PushErrorCallback {
        void onSuccess();
    }

    interface PushAgreeCallback extends PushErrorCallback {
        void onSuccess(boolean isAgreed, boolean isNightAgreed);
    }

    interface PushConfigurationCallback extends PushErrorCallback {
        void onSuccess(PushConfiguration pushConfiguration);
    }
}
