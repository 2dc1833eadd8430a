/*
 * Runs PAYCO API calls through an HttpManager bound to one base URL. A response that HttpResponse
 * reports as unsuccessful becomes an HttpException; otherwise the ResponseFactory builds an
 * ApiResult using the optional parser. executeAsync wraps the blocking execute in a task on one
 * static single-thread executor and reports the outcome to a listener.
 */
package com.pridalio.android.paycologin.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.exception.HttpException;
import com.pridalio.android.paycologin.http.exception.PaycoApiException;
import com.pridalio.android.paycologin.http.request.HttpRequest;
import com.pridalio.android.paycologin.http.response.HttpResponse;
import com.pridalio.android.paycologin.http.response.factory.ResponseFactory;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.util.Validate;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class PaycoApiExecutor implements HttpExecutor {
    private static final String TAG = "PaycoApiExecutor";
    /**
     * This executor is shared by every instance, so async requests from all executors run one at a
     * time in submission order. Listener callbacks run on this background thread, not on the main
     * thread.
     */
    @NonNull
    private static final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    @NonNull
    private HttpManager mHttpManager;

    public PaycoApiExecutor(@NonNull String baseUrl) {
        mHttpManager = new HttpManager(baseUrl);
    }

    @Override
    @NonNull
    public <T> ApiResult<T> execute(@NonNull HttpRequest httpRequest, @Nullable JsonParsable<T> parser, @NonNull ResponseFactory<T> responseFactory) throws IOException, HttpException, JSONException {
        Validate.notNull(httpRequest, "request cannot be null");

        HttpResponse httpResponse = mHttpManager.execute(httpRequest, responseFactory);
        // A failed response stops here as an HttpException with text such as "404: Not Found", so
        // getResult only receives responses reported as successful.
        if (!httpResponse.isSuccessful()) {
            throw new HttpException(httpResponse.getCode() + ": " + httpResponse.getMessage());
        }

        return responseFactory.getResult(httpResponse, parser);
    }

    @Override
    public <T> void executeAsync(@NonNull final HttpRequest httpRequest, final @Nullable JsonParsable<T> parser, @NonNull final ResponseFactory<T> responseFactory, @NonNull final OnResponseListener<T> onResponseListener) {
        Validate.notNull(onResponseListener, "onResponseListener cannot be null");
        Validate.notNull(httpRequest, "request cannot be null");

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Here execute runs on the executor thread, which keeps to the worker-thread
                    // rule named in HttpManager.
                    ApiResult<T> apiResult = execute(httpRequest, parser, responseFactory);
                    if (apiResult.isSuccessful()) {
                        onResponseListener.onSuccess(apiResult);
                    } else {
                        // A parsed but unsuccessful ApiResult becomes a PaycoApiException with the
                        // data text appended and no separator; data printing as {code} gives "The
                        // api result failed.{code}".
                        String message = "The api result failed.";
                        if (apiResult.getData() != null) {
                            message += apiResult.getData().toString();
                        }
                        onResponseListener.onFailure(new PaycoApiException(message));
                    }
                } catch (IOException e){
                    Logger.d(TAG, "Http connection error.\n" + e.getLocalizedMessage());
                    onResponseListener.onFailure(e);
                } catch (HttpException e){
                    Logger.d(TAG, "Http response code is not 200." + "\n" + e.getLocalizedMessage());
                    onResponseListener.onFailure(e);
                } catch (JSONException e){
                    Logger.d(TAG, "Api response parsing error." + "\n" + e.getLocalizedMessage());
                    onResponseListener.onFailure(e);
                }
            }
        });
    }
}
