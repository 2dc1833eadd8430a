package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pridalio.android.push.concurrent.Futures;

import java.util.concurrent.Future;

/**
 * This is a simple image loader.
 * Summary feature is below.
 *  - Support get an image from web.
 *  - Support create bitmap from the drawable resource.
 */
public class BitmapRequest {
    private static final int retryCount = 2;
    @NonNull
    private final String url;

    @NonNull
    private BitmapLoader loader;

    /**
     * @param url URL is "http" or "https" then image download from a web,
     *                and then the rest of them use the drawable resource.
     */
    public BitmapRequest(@NonNull String url) {
        this.url = url;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            loader = new UrlBitmapLoader(retryCount);
        } else {
            loader = new ResourceBitmapLoader();
        }
    }

    /**
     * Asynchronously creates bitmap from URL.
     *
     * @param context A Context
     * @return An asynchronously computed result of bitmap.
     *     'get' methods of this {@code Future} will return {@code null} after the work done if failure.
     */
    @NonNull
    @WorkerThread
    public Future<Bitmap> load(@NonNull Context context) {
        // Exceptions thrown while starting the load become an already completed null Future.
        // Failures inside a running download surface from Future.get instead.
        try {
            return loader.load(context, url);
        } catch (Exception e) {
            return Futures.<Bitmap>immediate(null);
        }
    }
}
