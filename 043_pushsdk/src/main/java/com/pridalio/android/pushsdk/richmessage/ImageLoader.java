/*
 * Loads a bitmap asynchronously by picking a load strategy from the input's source type: LOCAL
 * sources go to LocalImageLoader and REMOTE ones go to BitmapLoader. The caller gets a Future
 * either way. If the chosen strategy throws while starting, the exception is swallowed and a
 * Future built from a null value is returned instead.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.threading.ImmediateFutures;

import java.util.concurrent.Future;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * 특정 규격의 이미지를 읽어오는 작업을 수행한다.
 *
 *
 */

public final class ImageLoader {
    private static final int PRIORITY = 2;
    private ImageLoaderInput input;

    public ImageLoader(@NonNull ImageLoaderInput input) {
        this.input = input;
    }

    /**
     * 이미지를 비동기로 읽어오고 그 작업에 대한 Future 를 반환
     *
     * @param context : context
     * @return Future<Bitmap>
     */
    public final Future<Bitmap> load(@NonNull Context context) {
        ImageLoadStrategy imageLoadStrategy = null;

        // A new strategy is created on each call, and the switch covers both SourceType values.
        switch (input.getSourceType()) {
            case LOCAL:
                imageLoadStrategy = new LocalImageLoader();
                break;

            case REMOTE:
                imageLoadStrategy = new BitmapLoader();
                break;
        }

        try {
            return imageLoadStrategy.load(context, input);
        } catch (Exception e) {
            // Any exception from the strategy becomes an immediate Future of null, so callers must
            // check the resulting bitmap for null.
            return ImmediateFutures.submitValue(null);
        }
    }

    /**
     * ImageLoader 를 실행하기 위한 input 데이터
     */
    @Getter(AccessLevel.PRIVATE)
    @Setter(AccessLevel.PRIVATE)
    @EqualsAndHashCode
    @RequiredArgsConstructor
    public static final class ImageLoaderInput {
        /**
         * "local" 또는 "remote"
         */
        @NonNull SourceType sourceType;
        @NonNull String source;

        @Override
        public final String toString() {
            return "ImageLoader.Input(sourceType=" + sourceType + ", source=" + source + ")";
        }
    }
}
