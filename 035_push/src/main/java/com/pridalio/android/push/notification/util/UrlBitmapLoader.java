/*
 * Downloads and decodes an image from a network URL as a task on DefaultExecutor's executor,
 * retrying failed attempts after a fixed pause. retryCount counts extra attempts, so the value 2
 * that BitmapRequest passes allows up to three fetches, and the default constructor allows one.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.concurrent.DefaultExecutor;
import com.pridalio.android.push.util.CloseableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Future;

public class UrlBitmapLoader implements BitmapLoader {
    private static final String logTag = UrlBitmapLoader.class.getSimpleName();

    private final int retryCount;

    public UrlBitmapLoader() {
        this(0);
    }

    public UrlBitmapLoader(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    @NonNull
    @WorkerThread
    public Future<Bitmap> load(@NonNull Context context, @NonNull String urlString) {
        return DefaultExecutor.getExecutor().submit(() -> {
            // A malformed URL throws here, inside the task, and escapes through the returned
            // Future rather than from load.
            URL url = new URL(urlString);
            Bitmap bitmap;
            for (int i = 0; i <= retryCount; i++) {
                bitmap = fetchBitmap(url);
                if (bitmap != null) {
                    return bitmap;
                }

                try {
                    // The pause follows every failed attempt, including the last. With retryCount
                    // 2, total failure takes at least 1.5 s plus fetch time. Interrupts are
                    // swallowed and the loop keeps going.
                    Thread.sleep(500);
                } catch (InterruptedException e) { /* Ignored */ }
            }
            return null;
        });
    }

    @WorkerThread
    @Nullable
    private Bitmap fetchBitmap(URL url) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = url.openStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            PushLog.e(logTag, "Failed to get image from url", e);
        } finally {
            CloseableUtils.closeSafety(is);
        }

        return bitmap;
    }
}
