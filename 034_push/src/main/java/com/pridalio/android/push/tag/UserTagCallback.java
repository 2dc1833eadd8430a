package com.pridalio.android.push.tag;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushResult;

import java.util.Set;

/**
 * Callback for the user tag calls of {@link com.pridalio.android.push.ToastPush}.
 */
public interface UserTagCallback {
    /**
     * @param result  the result of the call
     * @param tagIds  the user's tag ids after the call, or null on failure
     */
    void onResult(@NonNull PushResult result, @Nullable Set<String> tagIds);
}
