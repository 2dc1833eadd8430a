/*
 * Resizes a bitmap to a square whose side is 64 dp in device pixels.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class BitmapScaler {

    private BitmapScaler() {
    }

    @Nullable
    public static Bitmap scaleBitmap(@NonNull Context context, @Nullable Bitmap target) {

        // A null input gives a null result, so callers can pass a failed load straight through.
        if (target == null) { return null; }

        float baseDimens = 64.0f; // dp
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates, so density 2.0 gives 128 px and 1.5 gives 96; both sides get this
        // value and the aspect ratio is not kept.
        int dimen = (int) (baseDimens * density);

        return Bitmap.createScaledBitmap(target, dimen, dimen, true);
    }
}
