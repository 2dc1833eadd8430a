/*
 * Builds a JSON error record and hands it to the shared query for the log collector URL as a UTF-8
 * entity. The record holds a project name chosen by environment, the SDK version, a tagged body,
 * the user agent as host, and the log type.
 */
package com.pridalio.android.paycologin.api;

import android.util.Log;

import com.google.gson.JsonObject;
import com.pridalio.android.paycologin.EnvType;
import com.pridalio.android.paycologin.PaycoLoginSdkVersion;
import com.pridalio.android.paycologin.api.base.ApiCallbackString;
import com.pridalio.android.paycologin.api.base.BaseApi;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.util.AppInfoUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class NeloApi extends BaseApi{

    private static final String TAG = NeloApi.class.getSimpleName();

    public static void sendErrorLog(String tag, String message, String type, ApiCallbackString callback) {
        JsonObject params = new JsonObject();

        // Only the REAL environment uses the plain project name. Every other EnvType logs under
        // the dev project.
        String projectName = PaycoLoginConfig.getEnvType() == EnvType.REAL ? "paycoid_android" : "paycoid_android_dev";
        params.addProperty("projectName", projectName);
        params.addProperty("projectVersion", PaycoLoginSdkVersion.BUILD);

        // With tag "Auth", provider code "SP", client id "C1", app name "App" and message "fail",
        // the body is [((Auth))|SP|C1|App]fail.
        String body = String.format("[((%s))|%s|%s|%s]%s"
            , tag
            , PaycoLoginConfig.getServiceProviderCode()
            , PaycoLoginConfig.getClientId()
            , PaycoLoginConfig.getAppName()
            , message);

        params.addProperty("body", body);
        params.addProperty("host", AppInfoUtils.getDefaultUserAgentByURLConnection());
        params.addProperty("logType", type);

        // Any exception from building the entity or starting the request is caught and written to
        // logcat, so it does not reach the caller.
        try {
            HttpEntity jsonEntity = new StringEntity(params.toString(), "UTF-8");
            callback.header("Content-Type", "application/json");
            callback.param("%entity", jsonEntity);

            getQuery().apiByString(1, UrlConstants.NELO2_API_SERVER_URL, callback);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
