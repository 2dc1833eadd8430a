/*
 * Posts a batch of log records as one JSON array to a URL on a worker thread and reports the
 * outcome through a callback. sendLog takes the records from the bulk log, toJson stamps each with
 * a send time and its position in the batch, and the resulting body goes to HttpClient as a POST.
 * A successful response body is parsed into a SendLogResult and passed to onSuccess; a failed HTTP
 * status goes to onError.
 */
package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;
import com.pridalio.android.logger.http.DefaultHttpPostRequest;
import com.pridalio.android.logger.http.DefaultHttpResponse;
import com.pridalio.android.logger.internal.BulkLog;
import com.pridalio.android.logger.internal.LogData;
import com.pridalio.android.util.Json;
import com.pridalio.android.util.Validate;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public final class SendLogApi {

    private static final String TAG = SendLogApi.class.getSimpleName();

    /**
     * Sends log
     *
     * @param url url to send log
     * @param bulkLog bulk log
     * @param callback callback to handle response of sending log
     * @throws IOException
     */
    @WorkerThread
    public static void sendLog(@NonNull final URL url,
                               @NonNull final BulkLog bulkLog,
                               @NonNull final OnSendLogCallback callback) throws IOException {
        // Guards that the caller is on a worker thread, since the request below blocks on network
        // I/O.
        Validate.runningOnWorkerThread(SendLogApi.class.getCanonicalName() + "#sendLog(URL, List," +
            " OnSendLogCallback) method should be called from the worker thread");

        final Collection<LogData> logs = bulkLog.gets();
        DefaultHttpResponse response = null;
        try {
            // Serialization runs inside the try so that a JSONException from toJson is handled
            // below; an IOException from building or executing the request is not caught and
            // reaches the caller.
            final HttpRequest request = new DefaultHttpPostRequest(url, toJson(logs));
            response = HttpClient.execute(request, DefaultHttpResponse.class);

            if (response.isSuccessful()) {
                final String responseBody = response.getBody();
                callback.onSuccess(bulkLog, new SendLogResult(responseBody));
            } else {
                // Non-successful HTTP responses go to onError with the HTTP code and message. If
                // an exception is caught below before a response arrives, neither callback runs.
                callback.onError(bulkLog, response.getCode(), response.getMessage());
            }
        } catch (JSONException e) {
            // A response exists here only when the success body could not be parsed into
            // SendLogResult; onError then gets the HTTP code with the parse message. A failure in
            // toJson leaves response null, so only the trace is printed.
            if (response != null) {
                callback.onError(bulkLog, response.getCode(), e.getMessage());
            } else {
                e.printStackTrace();
            }
        } catch (IllegalAccessException e) {
            // These checked exceptions come from the request and response calls above; they are
            // only printed, and no callback runs.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    private static String toJson(final Collection<? extends LogData> logs) throws JSONException {
        final List<Map> maps = new ArrayList<>();
        for (final LogData log : logs) {
            // Each record is stamped before log.get() is called, so the map taken afterwards can
            // carry these values; each record gets its own clock read.
            log.setSendTime(System.currentTimeMillis());
            // maps.size() is read before the add, which gives a zero-based index: the first record
            // gets 0, the second 1, the third 2.
            log.setBulkIndex(maps.size());
            maps.add(log.get());
        }
        return new Json(maps).toString();
    }

    /**
     * onError receives either the HTTP code and message, or the HTTP code and the JSON error text
     * when a success body cannot be parsed.
     */
    public interface OnSendLogCallback {
        void onSuccess(final BulkLog bulkLog, final SendLogResult result);
        void onError(final BulkLog bulkLog, final int errorCode, @Nullable final String errorMessage);
    }
}
