/*
 * Sends a LogRequest as an HTTP POST through HttpClient and maps every failure to a
 * LoggingException code. A non-successful HTTP status becomes CODE_SERVER_ERROR, JSON errors while
 * building the body or parsing the reply become CODE_PARSE_ERROR, and IO errors become
 * CODE_IO_ERROR. LogUploader stores the data again for the first and last of these.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.http.HttpClient;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

class DefaultApiClient implements ApiClient {

    private static final String TAG = "LoggingClient";

    @WorkerThread
    @NonNull
    @Override
    public ApiResponse execute(@NonNull final LogRequest request) throws LoggingException {
        try {
            final LogHttpRequest httpRequest = new LogHttpRequest(request);
            // The string is concatenated even when ApiLog is disabled, since the flag is checked
            // inside debug.
            ApiLog.debug(TAG, "Logging request: " + httpRequest);
            final HttpResponse httpResponse = sendRequest(httpRequest);
            ApiLog.debug(TAG, "Logging response: " + httpResponse);
            if (!httpResponse.isSuccessful()) {
                // Yields a message such as "Not Found (404)", formatted with the default locale.
                final String errorMessage = String.format(Locale.getDefault(), "%s (%d)",
                        httpResponse.getMessage(), httpResponse.getCode());
                throw new LoggingException(ResultItem.CODE_SERVER_ERROR, errorMessage);
            }
            return httpResponse.toApiResponse();
        } catch (JSONException e) {
            throw new LoggingException(ResultItem.CODE_PARSE_ERROR, e.toString(), e);
        } catch (IOException e) {
            throw new LoggingException(ResultItem.CODE_IO_ERROR, e.toString(), e);
        }
    }

    @WorkerThread
    @NonNull
    private HttpResponse sendRequest(@NonNull final LogHttpRequest request) throws IOException {
        return HttpClient.execute(request, HttpResponse.class);
    }
}
