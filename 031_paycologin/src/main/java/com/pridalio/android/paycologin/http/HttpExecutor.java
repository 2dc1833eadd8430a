package com.pridalio.android.paycologin.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.exception.HttpException;
import com.pridalio.android.paycologin.http.request.HttpRequest;
import com.pridalio.android.paycologin.http.response.factory.ResponseFactory;

import java.io.IOException;

import org.json.JSONException;

/**
 * http client interface
 */
public interface HttpExecutor {

    /**
     * Receives the outcome of executeAsync() through exactly one of these two methods.
     * PaycoApiExecutor calls both on its own worker thread, not on the main thread, so UI work
     * must switch threads first.
     */
    interface OnResponseListener<T> {
        void onSuccess(@NonNull ApiResult<T> apiResult);
        void onFailure(@NonNull Exception e);
    }

    /**
     * @param httpRequest   http request
     * @param parser        specifies how to parse 'data' attribute in JSON.
     * @param responseFactory http response factory
     * @return ApiResult object. This is JSON result from server.
     *
     * Throw IOException if there is not proper network state.
     * Throw HttpException if http response code is not 200.
     * Throw JSONException if the response cannot be parsed.
     */
    @NonNull
    @WorkerThread
    <T> ApiResult<T> execute(@NonNull HttpRequest httpRequest, @Nullable JsonParsable<T> parser, @NonNull ResponseFactory<T> responseFactory) throws IOException, HttpException, JSONException;

    <T> void executeAsync(@NonNull HttpRequest httpRequest, @Nullable JsonParsable<T> parser, @NonNull ResponseFactory<T> responseFactory, @NonNull OnResponseListener<T> onResponseListener);
}
