/*
 * Static-only helper with a private constructor; its d method has an empty body.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

public class MobillLog {

    private MobillLog() {
    }

    public static void d(@NonNull String tag, @NonNull String message) {
    }

}
