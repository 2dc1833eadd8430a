package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * Image 로딩 작업을 수행하는 Strategy
 *
 *
 */

public interface ImageLoadStrategy {

    /**
     * {@code input} 으로부터 이미지를 비동기로 읽어오고 그 작업에 대한 Future 를 반환
     *
     * @param context : context
     * @param input 소스에 대한 정보가 담긴 객체인 {@link ImageLoader.ImageLoaderInput}
     * @return Future<Bitmap>
     */
    @NonNull
    Future<Bitmap> load(@NonNull Context context, @NonNull final ImageLoader.ImageLoaderInput input);
}
