package com.pridalio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * This is an abstract class for Push provider.
 */
public abstract class PushService {
    /**
     * Constructs a new PushService based on the Context of the current state.
     *
     * @param context {@link Context} of the current state
     */
    public PushService(@NonNull Context context) {
        // The context is stored exactly as passed. Subclasses and callers read it through
        // mContext.
        mContext = context;
    }

    /**
     * Requests a token from Push provider.
     *
     * @param context  {@link Context} of current state
     * @param callback Callback for receiving the requested token
     */
    public abstract void requestToken(
            @NonNull Context context,
            @NonNull RequestTokenCallback callback);

    /**
     * Returns Push type.
     *
     * @return Push type
     */
    public abstract String getPushType();

    /**
     * Public and final, so it is set once in the constructor and never reassigned.
     */
    public final Context mContext;
}
