package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This interface is a callback for receiving token query result.
 */
public interface QueryTokenInfoCallback {
    /**
     * Invoked when complete to Push provider token query
     *
     * @param result    Result
     * @param tokenInfo Token information
     */
    void onQuery(
            @NonNull PushResult result,
            @Nullable TokenInfo tokenInfo);
}
