package com.pridalio.android.launching;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastLog;
import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Requests the project's launching information from the launching API of the service zone.
 */
public class LaunchingClient {

    private static final String TAG = "LaunchingClient";

    private static final String REAL_URL = "https://api-launching.cloud.pridalio.com";
    private static final String ALPHA_URL = "https://alpha-api-launching.cloud.pridalio.com";
    private static final String BETA_URL = "https://beta-api-launching.cloud.pridalio.com";

    private static final int TIMEOUT_MILLIS = 10000;

    @NonNull
    private final Context context;

    @NonNull
    private final ServiceZone serviceZone;

    @NonNull
    private final String projectId;

    public LaunchingClient(@NonNull Context context, @NonNull ServiceZone serviceZone,
                           @NonNull String projectId) {
        this.context = context.getApplicationContext();
        this.serviceZone = serviceZone;
        this.projectId = projectId;
    }

    /**
     * @return the launching information, or {@code null} when the request or its answer fails
     */
    @WorkerThread
    @Nullable
    public LaunchingInfo requestLaunching() {
        try {
            String url = getBaseUrl(serviceZone) + "/v1/projects/"
                    + URLEncoder.encode(projectId, "UTF-8") + "/launching"
                    + "?appVersion=" + URLEncoder.encode(
                            String.valueOf(ApplicationInfo.getVersionName(context)), "UTF-8")
                    + "&installationId=" + URLEncoder.encode(
                            ToastCore.getInstance().getInstallationId(context), "UTF-8");
            HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                    .setUrl(url)
                    .setMethod("GET")
                    .setConnectTimeout(TIMEOUT_MILLIS)
                    .setReadTimeout(TIMEOUT_MILLIS)
                    .build());
            if (!response.isSuccessful()) {
                ToastLog.w(TAG, "Launching request failed: " + response.getCode() + " "
                        + response.getMessage());
                return null;
            }
            JSONObject body = new JSONObject(response.getBody());
            JSONObject header = body.getJSONObject("header");
            if (!header.optBoolean("isSuccessful", false)) {
                ToastLog.w(TAG, "Launching request failed: " + header.optString("resultMessage"));
                return null;
            }
            return LaunchingInfo.fromJson(projectId, body.getJSONObject("launching"));
        } catch (IOException | JSONException e) {
            ToastLog.w(TAG, "Launching request failed.", e);
            return null;
        }
    }

    @NonNull
    static String getBaseUrl(@NonNull ServiceZone zone) {
        if (ServiceZone.ALPHA == zone) {
            return ALPHA_URL;
        } else if (ServiceZone.BETA == zone) {
            return BETA_URL;
        }
        return REAL_URL;
    }
}
