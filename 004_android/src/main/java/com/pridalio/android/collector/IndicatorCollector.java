package com.pridalio.android.collector;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastLog;
import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.launching.LaunchingInfo;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

/**
 * Collects the application's indicators (app details, device, locale) for the given policies and
 * sends them to the indicator collector of the service zone.
 */
public class IndicatorCollector {

    private static final String TAG = "IndicatorCollector";

    private static final String REAL_URL = "https://api-indicator.cloud.pridalio.com";
    private static final String ALPHA_URL = "https://alpha-api-indicator.cloud.pridalio.com";
    private static final String BETA_URL = "https://beta-api-indicator.cloud.pridalio.com";

    private static final int TIMEOUT_MILLIS = 10000;

    @NonNull
    private final Context context;

    @NonNull
    private final ServiceZone serviceZone;

    public IndicatorCollector(@NonNull Context context, @NonNull ServiceZone serviceZone) {
        this.context = context.getApplicationContext();
        this.serviceZone = serviceZone;
    }

    /**
     * Collects and sends the indicators. A failed send is logged and dropped.
     *
     * @throws MalformedURLException if the collector URL is not valid
     */
    @WorkerThread
    public void collect(@NonNull LaunchingInfo info, @NonNull List<String> policies)
            throws MalformedURLException {
        DefaultHttpRequest request;
        try {
            request = DefaultHttpRequest.newBuilder()
                    .setUrl(getBaseUrl(serviceZone) + "/v1/projects/" + info.getProjectId()
                            + "/indicators")
                    .setMethod("POST")
                    .addHeader("Content-Type", "application/json")
                    .setConnectTimeout(TIMEOUT_MILLIS)
                    .setReadTimeout(TIMEOUT_MILLIS)
                    .setBody(buildIndicator(info, policies).toString())
                    .build();
        } catch (JSONException e) {
            ToastLog.e(TAG, "Failed to build the indicator.", e);
            return;
        }

        try {
            HttpResponse response = HttpClient.execute(request);
            if (!response.isSuccessful()) {
                ToastLog.w(TAG, "Failed to send the indicator: " + response.getCode());
            }
        } catch (MalformedURLException e) {
            throw e;
        } catch (IOException e) {
            ToastLog.w(TAG, "Failed to send the indicator.", e);
        }
    }

    @NonNull
    private JSONObject buildIndicator(@NonNull LaunchingInfo info, @NonNull List<String> policies)
            throws JSONException {
        ToastCore core = ToastCore.getInstance();
        JSONObject indicator = new JSONObject()
                .put("projectId", info.getProjectId())
                .put("installationId", core.getInstallationId(context))
                .put("deviceId", core.getDeviceId(context))
                .put("sessionId", core.getSessionId())
                .put("userId", core.getUserId())
                .put("policies", new JSONArray(policies));
        // Each policy names the group of values it allows.
        if (policies.contains("appDetail")) {
            indicator.put("appDetail", new JSONObject()
                    .put("packageName", ApplicationInfo.getPackageName(context))
                    .put("appName", ApplicationInfo.getLabel(context))
                    .put("versionName", ApplicationInfo.getVersionName(context))
                    .put("versionCode", ApplicationInfo.getVersionCode(context)));
        }
        if (policies.contains("deviceDetail")) {
            indicator.put("deviceDetail", new JSONObject()
                    .put("model", DeviceInfo.getDeviceModel())
                    .put("os", DeviceInfo.getOsName())
                    .put("osVersion", DeviceInfo.getOsVersion())
                    .put("sdkInt", Build.VERSION.SDK_INT));
        }
        if (policies.contains("localeDetail")) {
            indicator.put("localeDetail", new JSONObject()
                    .put("country", LocaleUtil.getCountry())
                    .put("language", LocaleUtil.getLanguage())
                    .put("simCountry", TelephonyInfo.getSimCountryIso(context)));
        }
        return indicator;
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
