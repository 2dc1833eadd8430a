/*
 * Registers a device push token with the push server and queries the server's record of a token.
 * register loads the previously stored token and posts it together with the new token, the user's
 * agreements, locale and device data. On success it writes the app key, user id, provider identity
 * and settings, then the new token, into shared preferences, so this token becomes the next call's
 * old token. queryToken puts the encoded token into the URL and returns the server's token fields
 * as a map. Both report 0 for success, 3 when the server answered without success, or the
 * transport status code, and queryToken uses 1 for a null token.
 */
package com.pridalio.android.pushsdk.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.pushsdk.PushParams;
import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.http.HttpRequest;
import com.pridalio.android.pushsdk.http.HttpResponse;
import com.pridalio.android.pushsdk.http.ResponseListener;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.PushStorage;
import com.pridalio.android.pushsdk.internal.audit.AuditLogSender;
import com.pridalio.android.pushsdk.internal.audit.PushRegisterAudit;
import com.pridalio.android.pushsdk.internal.audit.QueryAudit;
import com.pridalio.android.pushsdk.util.DeviceUtils;
import com.pridalio.android.pushsdk.util.JsonValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenApi {
    
    /**
     * onError receives 0 for a successful registration as well as the failure codes.
     */
    public static interface StatusCallback {
        void onError(int errorCode);
    }

    /**
     * info is non-null only when errorCode is 0.
     */
    public static interface QueryCallback {
        void onResult(int errorCode, Map<String, Object> info);
    }

    private static final String tokensPath = "/push/v2.0/appkeys/%s/tokens";
    /**
     * Filled with the app key, the URL-encoded token and the provider name, so key k, token a/b
     * and provider P give /push/v2.0/appkeys/k/tokens/a%2Fb?pushType=P.
     */
    private static final String tokenPath = "/push/v2.0/appkeys/%s/tokens/%s?pushType=%s";
    /**
     * A fixed 30-second timeout applies to both register and query requests.
     */
    private static final double timeoutSeconds = 30.0;
    
    /**
     * Holder-class idiom: INSTANCE is created the first time the holder class is used, and the JVM
     * initializes a class only once.
     */
    public static final class SingletonHolder {
        public static final TokenApi INSTANCE = new TokenApi();

        private SingletonHolder() {
        }
    }

    private static TokenApi getInstance() {
        return SingletonHolder.INSTANCE;
    }    

    private TokenApi() {
    }
    
    public void register(final PushParams params, final String token, final StatusCallback callback) {
        final Context context = params.getContext();
        String appKey = params.getAppKey();
        ServerEndpoints e = ServiceZones.getUrls(params.getServiceZone());
        String url = e.apiUrl + String.format(tokensPath, appKey);
        
        PushStorage storage = PushStorage.InstanceHolder.INSTANCE;
        storage.context = context;
        // The token saved by an earlier successful registration becomes oldToken;
        // buildRegisterBody sends it only when it differs from the new one.
        final String oldToken = storage.loadToken(params);

        final JSONObject body = buildRegisterBody(params, token, oldToken);

        PushLogger.debug("register,body=" + body.toString());

        HttpRequest httpRequest = new HttpRequest(url, TimeUnit.SECONDS, timeoutSeconds);
        // The audit is prepared before the request so that either failure path only has to add its
        // details and send it.
        final PushRegisterAudit audit = new PushRegisterAudit(params, token);
        audit.setOldToken(oldToken);
        audit.setRequestBody(body);

        httpRequest.post(body, new ResponseListener() {
            @Override
            public void onResponse(HttpResponse.ResponseHeader responseHeader,
                                   JSONObject responseBody) {
                if (responseHeader.successful) {
                    PushStorage pushStorage = PushStorage.InstanceHolder.INSTANCE;
                    pushStorage.context = context;

                    // Records the registered app key and user id in a common preferences file,
                    // separate from the per-user file written next.
                    SharedPreferences.Editor editor = pushStorage.context
                            .getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE)
                            .edit();
                    editor.putString("appKey", params.getAppKey());
                    editor.putString("uid", params.getUserId());
                    editor.apply();

                    // per-user settings, including the provider's identity
                    PushType pushType = params.getPushType();
                    String provider = pushType.getProvider();
                    SharedPreferences.Editor userEditor = PushStorage.getPrefs(pushStorage.context,
                            params.getAppKey(), params.getUserId(), provider).edit();
                    // Switching on a String throws NullPointerException for a null provider. The
                    // first case stores a sender id string; the second stores an access id cast to
                    // Long and an access key, so an identity of another type throws
                    // ClassCastException. Other providers store no identity.
                    switch (provider) {
                        case "GCM":
                            userEditor.putString("senderId", (String) pushType.getIdentity("senderId"));
                            break;
                        case "TENCENT":
                            userEditor.putLong("accessId", (Long) pushType.getIdentity("accessId"));
                            userEditor.putString("accessKey", (String) pushType.getIdentity("accessKey"));
                            break;
                        default:
                            break;
                    }
                    // The stored serverUrl is the zone's API URL, which
                    // ServiceZones.getZoneForApiUrl can map back to the zone.
                    userEditor.putString("serverUrl", ServiceZones.getUrls(params.getServiceZone()).apiUrl);
                    userEditor.putBoolean("isNotificationAgreement", params.isNotificationAgreement());
                    userEditor.putBoolean("isAdAgreement", params.isAdAgreement());
                    userEditor.putBoolean("isNightAdAgreement", params.isNightAdAgreement());
                    userEditor.putString("channel", params.getChannel());
                    userEditor.putString("country", params.getCountry());
                    userEditor.putString("language", params.getLanguage());
                    userEditor.apply();

                    // The token goes last into the same per-user file through a second editor;
                    // both editors use apply, so the writes finish asynchronously.
                    pushStorage = PushStorage.InstanceHolder.INSTANCE;
                    pushStorage.context = context;
                    SharedPreferences.Editor tokenEditor = PushStorage.getPrefs(pushStorage.context,
                            params.getAppKey(), params.getUserId(), params.getPushType().getProvider()).edit();
                    tokenEditor.putString("token", token);
                    tokenEditor.apply();

                    callback.onError(0);
                } else {
                    PushLogger.error("register,fail=" + responseHeader.toString());
                    // 3 means a response arrived but was not successful, which keeps it apart from
                    // the transport status codes passed through onError.
                    callback.onError(3);
                    audit.setResponseBody(responseBody);
                    audit.setErrorMessage("fail to register to push server, " +
                            "although response is received");
                    AuditLogSender.send(audit);
                }
            }

            @Override
            public void onError(int statusCode, Throwable ex) {
                PushLogger.error("register,exception" +
                        ",message=" + ex.getMessage() +
                        ",stacktrace=" + Log.getStackTraceString(ex));
                // The transport status code reaches the caller unchanged as the error code.
                callback.onError(statusCode);
                audit.setErrorMessage("fail to register to push server" + " : " + ex.getMessage());
                AuditLogSender.send(audit);
            }
        });
    }

    /**
     * Builds the registration JSON. A JSONException at any put stops adding fields and the partly
     * built object is returned, so the result is never null.
     */
    private static JSONObject buildRegisterBody(PushParams params, String token, String oldToken) {
        Context context = params.getContext();
        JSONObject body = new JSONObject();

        try {
            body.put("token", token);

            // oldToken is sent only when a non-empty old token differs from a non-null new one:
            // old A with new B adds oldToken A, while old A with new A, or no old token, leaves it
            // out.
            if (!TextUtils.isEmpty(oldToken) && token != null && !oldToken.equals(token)) {
                body.put("oldToken", oldToken);
            }
            
            body.put("isNotificationAgreement", params.isNotificationAgreement());
            body.put("isAdAgreement", params.isAdAgreement());
            body.put("isNightAdAgreement", params.isNightAdAgreement());
            body.put("pushType", params.getPushType().getProvider());

            // The device's current default time zone ID, such as Europe/Paris, is read at build
            // time.
            String timezoneId = TimeZone.getDefault().getID();
            body.put("timezoneId", timezoneId);

            body.put("uid", params.getUserId());
            body.put("country", params.getCountry());
            body.put("language", params.getLanguage());

            String deviceId = DeviceUtils.getDeviceId(context);
            // deviceId is added only when DeviceUtils returns a non-empty value.
            if (!TextUtils.isEmpty(deviceId)) {
                try {
                    body.put("deviceId", deviceId);
                } catch (JSONException ignore) {
                }
            }
        } catch (JSONException ignore) {
        }
        return body;
    }    

    public void queryToken(final PushParams params, final String token, final QueryCallback callback) {
        // A null token fails at once with code 1, with no request and no audit.
        if (token == null) {
            PushLogger.error("query,get=fail to get a token in a device");
            callback.onResult(1, null);
            return;
        }

        String appKey = params.getAppKey();
        PushType pushType = params.getPushType();
        ServerEndpoints urls = ServiceZones.getUrls(params.getServiceZone());
        // Only the token is URL-encoded because it sits inside a path segment; the app key and the
        // provider name are inserted as they are.
        String url = urls.apiUrl + String.format(tokenPath, appKey, urlEncode(token), pushType.getProvider());

        PushLogger.debug("query,url=" + url);

        final QueryAudit audit = new QueryAudit(params, token, url);
        HttpRequest httpRequest = new HttpRequest(url, TimeUnit.SECONDS, timeoutSeconds);
        httpRequest.get(new ResponseListener() {
            @Override
            public void onResponse(HttpResponse.ResponseHeader responseHeader,
                                   JSONObject responseBody) {
                // A null body counts as failure code 3 whatever the header's success flag says.
                if (responseBody == null) {
                    callback.onResult(3, null);
                    audit.setErrorMessage("response is null");
                    AuditLogSender.send(audit);
                    return;
                }
                if (responseHeader.successful) {
                    Map<String, Object> tokenInfo = new HashMap<>();
                    // A missing or non-object token field gives an empty map, which is still
                    // reported as success with code 0.
                    JSONObject jsonObject = responseBody.optJSONObject("token");
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    Iterator<String> i = jsonObject.keys();
                    while (i.hasNext()) {
                        String key = i.next();
                        // opt returns null only for absent keys, so an explicit JSON null value
                        // still reaches JsonValues.normalize and the map.
                        Object v = jsonObject.opt(key);
                        if (v != null) {
                            v = JsonValues.normalize(v);
                            tokenInfo.put(key, v);
                        }
                    }
                    callback.onResult(0, tokenInfo);
                } else {
                    PushLogger.error("query,fail=" + responseHeader.toString());
                    callback.onResult(3, null);
                    audit.setResponseBody(responseBody);
                    audit.setErrorMessage("fail to query to push server");
                    AuditLogSender.send(audit);
                }
            }

            @Override
            public void onError(int statusCode, Throwable ex) {
                PushLogger.error("query,exception" +
                        ",message=" + ex.getMessage() +
                        ",stacktrace=" + Log.getStackTraceString(ex));
                callback.onResult(statusCode, null);
                audit.setErrorMessage("fail to query to push server" + " : " + ex.getMessage());
                AuditLogSender.send(audit);
            }
        });
    }

    private static String urlEncode(String url) {
        try {
            // URLEncoder uses form encoding, so a space becomes + rather than %20; if UTF-8 is
            // reported unsupported, the raw token is returned unencoded.
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            PushLogger.error("encode,url,exception=" + ex.getMessage());
            return url;
        }
    }


}
