package com.pridalio.android.crash;

import androidx.annotation.NonNull;

public interface CrashListener {

    /**
     * Called with a report that already passed the builder checks.
     */
    void onCrash(@NonNull CrashReport crashReport);

}
