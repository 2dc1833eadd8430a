/*
 * Contract for push providers: register returns a status code, and Callback later reports a token
 * or a failure message.
 */
package com.pridalio.android.pushsdk.provider;

import android.content.Context;
import android.support.annotation.Nullable;

public interface PushRegistrar {

    int register(Context context, Callback callback);


    interface Callback {

        void onSuccess(@Nullable String pushToken);

        void onFailure(String message);
    }
}
