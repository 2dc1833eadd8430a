package com.pridalio.android.push.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.concurrent.DefaultExecutor;
import com.pridalio.android.push.util.ToStringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Client of the push token API (URLs from {@link PushUrls}). Each call runs on the background
 * executor and answers through its {@link ApiCallback} on that thread. Every response carries a
 * header {"isSuccessful", "resultCode", "resultMessage"}; a failed header becomes a
 * {@link ToastPushException} with the result code (e.g. 40401 for an unknown token or user), a
 * failed HTTP status one with the status code, and an I/O or parse error one with code -1.
 */
public class PushApiClient {

    private static final String TAG = "PushApiClient";

    /**
     * Reads the answer out of a successful response body.
     */
    private interface ResultParser<T> {
        T parse(@NonNull JSONObject body) throws JSONException;
    }

    @NonNull
    private final Context context;
    @NonNull
    private final ServiceZone zone;

    public PushApiClient(@NonNull Context context, @NonNull ServiceZone zone) {
        this.context = context;
        this.zone = zone;
    }

    /**
     * Queries the token info: GET .../tokens/{token}?pushType=.
     */
    @AnyThread
    public void queryToken(@NonNull String appKey, @NonNull PushToken request,
                           @NonNull ApiCallback<TokenInfo> callback) {
        String url = PushUrls.tokenUrl(appKey, request.getToken(), request.getPushType(), zone);
        call("QUERY", "GET", url, null, callback, new ResultParser<TokenInfo>() {
            @Override
            public TokenInfo parse(@NonNull JSONObject body) throws JSONException {
                return new TokenInfo(body.getJSONObject("tokenInfo"));
            }
        });
    }

    /**
     * Registers a token: POST .../tokens with the registration. Answers the registered token.
     */
    @AnyThread
    public void registerToken(@NonNull String appKey, @NonNull PushRegistration registration,
                              @NonNull ApiCallback<String> callback) {
        String url = PushUrls.tokensUrl(appKey, zone);
        JSONObject json = registration.toJson();
        call("REGISTER", "POST", url, json != null ? json.toString() : null, callback, TOKEN_PARSER);
    }

    /**
     * Unregisters a token: DELETE .../tokens/{token}?pushType=, the pair being (push type, token).
     * Answers the unregistered token.
     */
    @AnyThread
    public void unregisterToken(@NonNull String appKey, @NonNull PushPair pushTypeAndToken,
                                @NonNull ApiCallback<String> callback) {
        String url = PushUrls.tokenUrlWithPushType(appKey, pushTypeAndToken.getSecond(),
                pushTypeAndToken.getFirst(), zone);
        call("UNREGISTER", "DELETE", url, null, callback, TOKEN_PARSER);
    }

    /**
     * Replaces the user's tags: PUT .../uids/{uid}/tag-ids with {"tagIds":[...]}.
     */
    @AnyThread
    public void setUserTags(@NonNull String appKey, @NonNull UserTags request,
                            @NonNull ApiCallback<Set<String>> callback) {
        String url = PushUrls.tagIdsUrl(appKey, request.getUserId(), zone, null);
        call("TAG", "PUT", url, ToStringUtils.toString(request.toTagIdsJson()), callback, TAGS_PARSER);
    }

    /**
     * Adds tags to the user's tags: POST .../uids/{uid}/tag-ids with {"tagIds":[...]}.
     */
    @AnyThread
    public void addUserTags(@NonNull String appKey, @NonNull UserTags request,
                            @NonNull ApiCallback<Set<String>> callback) {
        String url = PushUrls.tagIdsUrl(appKey, request.getUserId(), zone, null);
        call("TAG", "POST", url, ToStringUtils.toString(request.toTagIdsJson()), callback, TAGS_PARSER);
    }

    /**
     * Removes tags from the user's tags: DELETE .../uids/{uid}/tag-ids?tagIds=a,b.
     */
    @AnyThread
    public void removeUserTags(@NonNull String appKey, @NonNull UserTags request,
                               @NonNull ApiCallback<Set<String>> callback) {
        String tagIds = request.getTagIds() != null ? TextUtils.join(",", request.getTagIds()) : null;
        String url = PushUrls.tagIdsUrl(appKey, request.getUserId(), zone, tagIds);
        call("TAG", "DELETE", url, null, callback, TAGS_PARSER);
    }

    /**
     * Reads the user's tags: GET .../uids/{uid}/tag-ids.
     */
    @AnyThread
    public void getUserTags(@NonNull String appKey, @NonNull UserTags request,
                            @NonNull ApiCallback<Set<String>> callback) {
        String url = PushUrls.tagIdsUrl(appKey, request.getUserId(), zone, null);
        call("TAG", "GET", url, null, callback, TAGS_PARSER);
    }

    private static final ResultParser<String> TOKEN_PARSER = new ResultParser<String>() {
        @Override
        public String parse(@NonNull JSONObject body) throws JSONException {
            return body.getString("token");
        }
    };

    private static final ResultParser<Set<String>> TAGS_PARSER = new ResultParser<Set<String>>() {
        @Override
        public Set<String> parse(@NonNull JSONObject body) throws JSONException {
            Set<String> tagIds = new HashSet<>();
            JSONArray array = body.optJSONArray("tagIds");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    tagIds.add(array.getString(i));
                }
            }
            return tagIds;
        }
    };

    private <T> void call(@NonNull final String action, @NonNull final String method,
                          @NonNull final String url, @Nullable final String body,
                          @NonNull final ApiCallback<T> callback, @NonNull final ResultParser<T> parser) {
        DefaultExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = execute(action, method, url, body, parser);
                } catch (ToastPushException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    @WorkerThread
    private <T> T execute(@NonNull String action, @NonNull String method, @NonNull String url,
                          @Nullable String body, @NonNull ResultParser<T> parser) {
        String requestBody = body != null ? body : "";
        String responseBody = null;
        try {
            DefaultHttpRequest.Builder builder = DefaultHttpRequest.newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .setMethod(method)
                    .setUrl(url);
            if (body != null) {
                builder.setBody(body);
            }
            HttpResponse response = HttpClient.execute(builder.build());
            responseBody = response.getBody();
            if (!response.isSuccessful()) {
                String message = ToStringUtils.httpErrorMessage(response);
                PushAuditLogger.traceErrorWithRequest(context, action, "Http error : " + message,
                        url, requestBody, responseBody, null);
                throw new ToastPushException(response.getCode(), message);
            }

            JSONObject json = new JSONObject(responseBody);
            JSONObject header = json.getJSONObject("header");
            if (!header.getBoolean("isSuccessful")) {
                int resultCode = header.getInt("resultCode");
                String resultMessage = header.optString("resultMessage");
                PushLog.w(TAG, method + " " + url + " failed : (" + resultCode + ") " + resultMessage);
                PushAuditLogger.traceErrorWithRequest(context, action, "Server error : " + resultMessage,
                        url, requestBody, responseBody, null);
                throw new ToastPushException(resultCode, resultMessage);
            }
            return parser.parse(json);
        } catch (IOException | JSONException e) {
            PushLog.e(TAG, method + " " + url + " failed", e);
            PushAuditLogger.traceErrorWithRequest(context, action, "Request failed : " + e,
                    url, requestBody, responseBody, e);
            throw new ToastPushException(-1, e);
        }
    }
}
