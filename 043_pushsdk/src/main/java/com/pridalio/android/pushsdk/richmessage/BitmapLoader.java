/*
 * Downloads an image with HttpURLConnection and decodes it into a Bitmap, trying again while a try
 * yields no bitmap. load runs the blocking download on the calling thread and wraps the result in
 * an already-completed Future. A malformed source or a failed stream close comes back as a Future
 * holding null.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.threading.ImmediateFutures;
import com.pridalio.android.pushsdk.internal.PushLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * An {@link ImageLoadStrategy} that loads images using the default {@link HttpURLConnection} implementation provided by android.
 *
 */
public final class BitmapLoader implements ImageLoadStrategy {

    /**
     * Extra attempts after the first one: the default of 1 allows two downloads, and the byte
     * constructor's 2 allows three.
     */
    private int retryCount = 1;

    public BitmapLoader() {}

    public BitmapLoader(byte v) {
        retryCount = 2;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    @NonNull
    public Future<Bitmap> load(@NonNull Context context, @NonNull ImageLoader.ImageLoaderInput input) {
        try {
            return ImmediateFutures.submitValue(downloadBitmap(new URL(input.source)));
        } catch (IOException e) {
            // IOException means that this strategy has failed.
            return ImmediateFutures.submitValue(null);
        }
    }

    private Bitmap downloadBitmap(URL imageUrl) throws IOException {
        Bitmap bitmap = null;

        // Counts down from retryCount to 0 inclusive, so there are retryCount + 1 attempts, ending
        // early at the first non-null decode.
        for (int loop = retryCount; loop >= 0; loop--) {
            InputStream inputStream = null;
            try {
                HttpURLConnection c = (HttpURLConnection) imageUrl.openConnection();
                inputStream = c.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                PushLogger.errorWithThrowable("Fail to request a image", e);
            } finally {
                if (inputStream != null) {
                    // An IOException from close escapes downloadBitmap, so load returns null even
                    // when a bitmap was already decoded.
                    inputStream.close();
                }
            }

            if (bitmap != null) {
                break;
            }
        }

        return bitmap;
    }

}
