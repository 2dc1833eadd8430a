/*
 * Contract for starting native crash capture into a directory and releasing it.
 */
package com.pridalio.android.crash.ndk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface NativeCrashApi {
    boolean initialize(@NonNull final String path, @Nullable final NativeCrashListener listener);

    void dispose();
}
