package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.DefaultHttpResponse;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.util.Validate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

public class SettingsApi {

    private static final String SETTINGS_REAL_URL = "https://setting-logncrash.cloud.pridalio.com";
    private static final String SETTINGS_ALPHA_URL = "http://alpha-setting-logncrash.cloud.pridalio.com";

    private static final int TIMEOUT_MILLIS = 5000;

    /**
     * Get logger's settings
     *
     * @param apiVersion  API version of the settings
     * @param serviceZone service zone; any zone other than ALPHA uses the real settings host
     * @param projectKey  project key
     * @return the settings of the project
     * @throws SettingsException if the request fails or the answer is not successful
     * @throws JSONException     if the answer is not the expected JSON
     */
    @WorkerThread
    @NonNull
    public static SettingsResponse requestSettings(@NonNull final ApiVersion apiVersion,
                                                   @NonNull final ServiceZone serviceZone,
                                                   @NonNull final String projectKey)
            throws SettingsException, JSONException {
        // The worker-thread check runs before the request is built, because the request blocks on
        // network I/O.
        Validate.runningOnWorkerThread(SettingsApi.class.getCanonicalName()
            + "#requestSettings(ApiVersion, ServiceZone, String) method should be called from the worker thread");

        final DefaultHttpResponse response;
        try {
            final DefaultHttpRequest request = DefaultHttpRequest.newBuilder()
                    .setUrl(getSettingsUrl(apiVersion, serviceZone, projectKey).toString())
                    .setMethod("GET")
                    .setConnectTimeout(TIMEOUT_MILLIS)
                    .setReadTimeout(TIMEOUT_MILLIS)
                    .build();
            response = HttpClient.execute(request, DefaultHttpResponse.class);
        } catch (IOException e) {
            throw new SettingsException("Failed to request settings.", e);
        }

        if (!response.isSuccessful()) {
            throw new SettingsException("Failed to request settings: " + response.getCode() + " "
                    + response.getMessage());
        }
        final SettingsResponse result = new SettingsResponse(response.getBody());
        if (!result.isSuccessful()) {
            throw new SettingsException("Settings status is not successful: " + result.getStatus());
        }
        return result;
    }

    @NonNull
    static URL getSettingsUrl(@NonNull final ApiVersion apiVersion,
                              @NonNull final ServiceZone serviceZone,
                              @NonNull final String projectKey) throws MalformedURLException {
        // The project key is appended as-is, without URL encoding. The alpha host has
        // {host}/{version}/settings/{projectKey}/logsconf, the real one {host}/{version}/{projectKey}/logsconf.
        if (ServiceZone.ALPHA == serviceZone) {
            return new URL(SETTINGS_ALPHA_URL + "/" + apiVersion.name() + "/settings/" + projectKey
                    + "/logsconf");
        }
        return new URL(SETTINGS_REAL_URL + "/" + apiVersion.name() + "/" + projectKey + "/logsconf");
    }
}
