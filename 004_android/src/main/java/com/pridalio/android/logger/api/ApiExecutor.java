/*
 * A process-wide singleton that runs every ApiClient call on one single-thread executor, so
 * requests from all callers go out one after another. execute() submits the call and blocks until
 * it finishes, rethrowing a LoggingException unchanged. executeAsync() returns at once and reports
 * through ApiCallback on the executor thread.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ApiExecutor {

    public interface ApiCallback {
        void onSuccess(@NonNull final LogRequest request,
                       @NonNull final ApiResponse response);

        void onFailure(@NonNull final ResultItem result);
    }

    /**
     * The holder class is initialized on the first getInstance() call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class Holder {
        private static final ApiExecutor INSTANCE = new ApiExecutor();
    }

    public static ApiExecutor getInstance() {
        return Holder.INSTANCE;
    }

    @NonNull
    private final ApiClient client;
    @NonNull
    private final ExecutorService executor;

    private ApiExecutor() {
        this.client = new ApiClient.Factory().create();
        this.executor = Executors.newSingleThreadExecutor();
    }

    public ApiResponse execute(@NonNull final LogRequest request)
            throws InterruptedException, LoggingException {
        final Future<ApiResponse> future = executor.submit(new Callable<ApiResponse>() {
            @Override
            public ApiResponse call() throws Exception {
                return client.execute(request);
            }
        });

        try {
            // Blocks the caller; if the caller is interrupted, InterruptedException is thrown and
            // the submitted call keeps running on the executor.
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof LoggingException) {
                throw (LoggingException) cause;
            }
            // Any other failure, such as a RuntimeException from the client, is rethrown wrapped
            // in an unchecked RuntimeException.
            throw new RuntimeException(cause);
        }
    }

    public void executeAsync(@NonNull final LogRequest request,
                             @NonNull final ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiResponse response = client.execute(request);
                    callback.onSuccess(request, response);
                } catch (LoggingException e) {
                    // Only LoggingException is caught, and the callback receives its ResultItem
                    // rather than the exception.
                    callback.onFailure(e.getResult());
                }
            }
        });
    }
}
