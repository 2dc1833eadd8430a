/*
 * Contract for getting a Bitmap from a Context and a URL string, delivered through a Future.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.util.concurrent.Future;

public interface BitmapLoader {
    @NonNull
    Future<Bitmap> load(@NonNull Context context, @NonNull String url);
}
