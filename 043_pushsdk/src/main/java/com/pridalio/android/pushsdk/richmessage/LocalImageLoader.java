package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.threading.ImmediateFutures;
import com.pridalio.android.pushsdk.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * An {@link ImageLoadStrategy} for {@link SourceType#LOCAL} sources: a file of the app's assets
 * ({@code file:///android_asset/path}) or the name of a drawable resource of the app
 * ({@code icon}, {@code drawable/icon.png}).
 */
public final class LocalImageLoader implements ImageLoadStrategy {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    @Override
    @NonNull
    public Future<Bitmap> load(@NonNull Context context, @NonNull ImageLoader.ImageLoaderInput input) {
        // Decodes on the calling thread; the result is null when the source cannot be read.
        String source = input.source;
        Bitmap bitmap = source.startsWith(ASSET_PREFIX)
                ? loadFromAssets(context, source.substring(ASSET_PREFIX.length()))
                : loadDrawable(context, source);
        return ImmediateFutures.submitValue(bitmap);
    }

    @Nullable
    private static Bitmap loadFromAssets(Context context, String path) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(path);
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            PushLogger.errorWithThrowable("Fail to read a image in assets : " + path, e);
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    @Nullable
    private static Bitmap loadDrawable(Context context, String source) {
        // "drawable/icon.png" and "icon" both name the drawable "icon".
        String name = source.substring(source.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId == 0) {
            PushLogger.error("Fail to find a drawable : " + source);
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(resId, null);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
