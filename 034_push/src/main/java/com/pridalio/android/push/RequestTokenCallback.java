package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This interface is a callback for receiving Push provider's result.
 */
public interface RequestTokenCallback {
    /**
     * Invoked when complete Push provider token acquisition
     *
     * @param result Result
     * @param token  Token(null, if fail)
     */
    void onReceive(@NonNull PushResult result, @Nullable String token);
}
