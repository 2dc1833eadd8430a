package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;
import com.pridalio.android.logger.http.DefaultHttpGetRequest;
import com.pridalio.android.logger.http.DefaultHttpResponse;
import com.pridalio.android.util.Validate;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;

public class GetSettingsApi {
    /**
     * Get logger's settings
     *
     * @param url url to get settings
     * @return GetSettingsResult
     * @throws IOException
     */
    @WorkerThread
    public static GetSettingsResult getSettings(@NonNull final URL url) throws IOException {
        // The worker-thread check runs before the request is built, because the request blocks on
        // network I/O.
        Validate.runningOnWorkerThread(SendLogApi.class.getCanonicalName()
            + "#getSettings(URL, OnGetSettingsCallback) method should be called from the worker thread");

        // Stays null for a non-successful HTTP response, or if JSON parsing, reflection or
        // instantiation fails; an IOException still propagates to the caller.
        GetSettingsResult result = null;
        try {
            final HttpRequest request = new DefaultHttpGetRequest(url);
            final DefaultHttpResponse response = HttpClient.execute(request, DefaultHttpResponse.class);

            if (response.isSuccessful()) {
                final String responseBody = response.getBody();
                result = new GetSettingsResult(responseBody);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return result;
    }
}
