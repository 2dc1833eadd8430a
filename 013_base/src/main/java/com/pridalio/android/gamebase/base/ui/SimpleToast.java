package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

/**
 * Shows a Toast from any thread; off the main thread the work is posted to it.
 */
public class SimpleToast {

    public static void showToast(@NonNull final Context context, final String message, final int duration) {
        Runnable runnable = new Runnable() {
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        };

        if (Looper.myLooper() != context.getMainLooper()) {
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
