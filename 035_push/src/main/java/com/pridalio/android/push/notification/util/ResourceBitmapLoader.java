package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.concurrent.Futures;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

public class ResourceBitmapLoader implements BitmapLoader {
    private static final String logTag = ResourceBitmapLoader.class.getSimpleName();

    private static final String assetPrefix = "file:///android_asset/";

    @Override
    @NonNull
    @AnyThread
    public Future<Bitmap> load(@NonNull Context context, @NonNull String url) {
        Bitmap bitmap = loadBitmap(context, url);
        return Futures.immediate(bitmap);
    }

    @Nullable
    private Bitmap loadBitmap(@NonNull Context context, @NonNull String url) {
        if (url.startsWith(assetPrefix)) {
            return loadFromAssets(context, url.replace(assetPrefix, ""));
        } else {
            return loadDrawable(context, url);
        }
    }

    @Nullable
    private Bitmap loadDrawable(@NonNull Context context, @NonNull String name) {
        // A name that is not found gives 0, and getDrawable(0) throws Resources.NotFoundException.
        // That exception leaves load, and BitmapRequest.load turns it into a null Future.
        int resId = NotificationUtils.getResourceId(context, name, "drawable");
        // The overload taking a Theme exists from API 21, so older releases use the
        // single-argument form.
        Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                context.getResources().getDrawable(resId, null) :
                context.getResources().getDrawable(resId);
        if (drawable instanceof BitmapDrawable) { //raster
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable) { //vector
            // Vectors have no backing bitmap, so they are drawn onto a new ARGB_8888 bitmap of
            // their intrinsic size.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            // Other drawable kinds, such as shapes or layer lists, give null.
            return null;
        }
    }

    @Nullable
    private Bitmap loadFromAssets(@NonNull Context context, @NonNull String path) {
        Bitmap bitmap = null;
        try {
            InputStream is = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            PushLog.e(logTag, "Failed to create image from assets", e);
        }
        return bitmap;
    }
}
