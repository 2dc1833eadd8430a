package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * 주어진 bitmap을 rich message 에 사용할 수 있는 규격 및 사이즈로 변형해주는 기능을 한다.
 *
 *
 */

public final class BitmapScaler {

    private BitmapScaler() {
        // no-op.
    }

    @NonNull
    public static Bitmap scale(@NonNull Context context, @NonNull Bitmap bitmap) {
        final float largeIconSizeDp = 64;
        final float dpi = context.getResources().getDisplayMetrics().density;
        // The value is truncated to a whole pixel. For example, density 2.75 gives 64 * 2.75 = 176
        // px.
        final int largeIconSizePx = (int) (largeIconSizeDp * dpi); // largeIconSizeDp (dp) * density (dp/px) = largeIconSizePx (px)

        // The output is a square, so a non-square input is stretched, not cropped.
        return Bitmap.createScaledBitmap(bitmap, largeIconSizePx, largeIconSizePx, true);
    }
}
