package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This interface is a callback for receiving token registration result.
 * <p>
 * When the token registration fails, {@code tokenInfo} may be null.
 * </p>
 */
public interface RegisterTokenCallback {
    /**
     * Invoked when complete to token registration
     *
     * @param result    Result
     * @param tokenInfo Token information
     */
    void onRegister(@NonNull PushResult result, @Nullable TokenInfo tokenInfo);
}
