// Stand-in: the push server that PushSdk (043) talks to: the token API /push/v2.0 on
// {,alpha-,beta-}api.push-service.example and the delivery-receipt collector on
// {,alpha-,beta-}collector.push-service.example. It keeps the registered tokens per app key and the
// receipts it was sent, and answers from them.
package com.pridalio.stubs.pushsdk;

import com.pridalio.stubs.StubHosts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PushSdkServer implements HttpHandler {
    private static final String[] ZONES = {"", "alpha-", "beta-"};
    private static final Pattern TOKENS = Pattern.compile("/push/v2\\.0/appkeys/([^/]+)/tokens");
    private static final Pattern TOKEN = Pattern.compile("/push/v2\\.0/appkeys/([^/]+)/tokens/([^/]+)");
    private static final Pattern RECEIPTS = Pattern.compile("/push/v2\\.0/appkeys/([^/]+)/message-delivery-receipts");

    private static PushSdkServer instance;

    /** app key -> token -> the token's record, as the query answers it */
    private final Map<String, Map<String, JSONObject>> tokens = new ConcurrentHashMap<>();
    /** the receipts received, each with its "appKey" */
    private final List<JSONObject> receipts = new CopyOnWriteArrayList<>();

    private PushSdkServer() {
    }

    /** Serves the API and the collector hosts (again, after {@link #stopCollector()}). */
    public static synchronized PushSdkServer start() throws IOException {
        if (instance == null) {
            instance = new PushSdkServer();
        }
        for (String zone : ZONES) {
            StubHosts.https(zone + "api.push-service.example", instance);
            StubHosts.http(zone + "collector.push-service.example", instance);
            StubHosts.https(zone + "collector.push-service.example", instance);
        }
        return instance;
    }

    /** Takes the collector hosts off the network (the API stays). */
    public static synchronized void stopCollector() {
        for (String zone : ZONES) {
            StubHosts.remove(zone + "collector.push-service.example");
        }
    }

    /** The token records of the app key (copies). */
    public List<JSONObject> tokens(String appKey) {
        List<JSONObject> list = new ArrayList<>();
        Map<String, JSONObject> byToken = tokens.get(appKey);
        if (byToken != null) {
            for (JSONObject record : byToken.values()) {
                list.add(copy(record));
            }
        }
        return list;
    }

    /** The token record of the app key and token, or null. */
    public JSONObject token(String appKey, String token) {
        Map<String, JSONObject> byToken = tokens.get(appKey);
        JSONObject record = byToken == null ? null : byToken.get(token);
        return record == null ? null : copy(record);
    }

    /** The receipts sent for the app key. */
    public List<JSONObject> receipts(String appKey) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject receipt : receipts) {
            if (appKey.equals(receipt.optString("appKey"))) {
                list.add(copy(receipt));
            }
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        JSONObject answer;
        Matcher m;
        try {
            if ("POST".equals(method) && (m = TOKENS.matcher(path)).matches()) {
                answer = register(decode(m.group(1)), readJson(exchange));
            } else if ("GET".equals(method) && (m = TOKEN.matcher(path)).matches()) {
                answer = query(decode(m.group(1)), decode(m.group(2)), queryParameter(exchange, "pushType"));
            } else if ("POST".equals(method) && (m = RECEIPTS.matcher(path)).matches()) {
                answer = receipt(decode(m.group(1)), readJson(exchange));
            } else {
                send(exchange, 404, "{\"header\":{\"isSuccessful\":false,\"resultCode\":404,\"resultMessage\":\"Not Found\"}}");
                return;
            }
        } catch (JSONException e) {
            answer = header(false, 40000, "Invalid JSON: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "{\"header\":{\"isSuccessful\":false,\"resultCode\":500,\"resultMessage\":\"Internal error\"}}");
            return;
        }
        send(exchange, 200, answer.toString());
    }

    private JSONObject register(String appKey, JSONObject body) throws JSONException {
        String token = body.optString("token", "");
        String pushType = body.optString("pushType", "");
        String uid = body.optString("uid", "");
        if (token.isEmpty()) {
            return header(false, 40001, "token is required");
        }
        if (!pushType.equals("GCM") && !pushType.equals("TENCENT") && !pushType.equals("ADM")) {
            return header(false, 40002, "pushType is invalid : " + pushType);
        }
        if (uid.isEmpty()) {
            return header(false, 40003, "uid is required");
        }
        if (!(body.opt("isNotificationAgreement") instanceof Boolean)) {
            return header(false, 40004, "isNotificationAgreement is required");
        }
        Map<String, JSONObject> byToken = tokens.computeIfAbsent(appKey, k -> new ConcurrentHashMap<>());
        String oldToken = body.optString("oldToken", "");
        JSONObject previous = byToken.get(token);
        if (previous == null && !oldToken.isEmpty()) {
            previous = byToken.remove(oldToken);
        }
        String now = now();
        JSONObject record = new JSONObject();
        for (String key : new String[]{"pushType", "timezoneId", "country", "language", "uid", "deviceId"}) {
            if (body.has(key)) {
                record.put(key, body.get(key));
            }
        }
        record.put("token", token);
        record.put("isNotificationAgreement", body.getBoolean("isNotificationAgreement"));
        record.put("isAdAgreement", body.optBoolean("isAdAgreement"));
        record.put("isNightAdAgreement", body.optBoolean("isNightAdAgreement"));
        record.put("updateDateTime", now);
        agreementDate(record, previous, "isAdAgreement", "adAgreementDateTime", now);
        agreementDate(record, previous, "isNightAdAgreement", "nightAdAgreementDateTime", now);
        byToken.put(token, record);
        return header(true, 0, "SUCCESS");
    }

    /** An agreement keeps the date it was given; a newly given one is dated now. */
    private static void agreementDate(JSONObject record, JSONObject previous, String flag, String dateKey, String now)
            throws JSONException {
        if (!record.getBoolean(flag)) {
            return;
        }
        if (previous != null && previous.optBoolean(flag) && previous.has(dateKey)) {
            record.put(dateKey, previous.getString(dateKey));
        } else {
            record.put(dateKey, now);
        }
    }

    private JSONObject query(String appKey, String token, String pushType) throws JSONException {
        Map<String, JSONObject> byToken = tokens.get(appKey);
        JSONObject record = byToken == null ? null : byToken.get(token);
        if (record == null || (pushType != null && !pushType.equals(record.optString("pushType")))) {
            return header(false, 40401, "Token is not found");
        }
        return header(true, 0, "SUCCESS").put("token", copy(record));
    }

    private JSONObject receipt(String appKey, JSONObject body) throws JSONException {
        String event = body.optString("event", "");
        if (!event.equals("RECEIVED") && !event.equals("OPENED")) {
            return header(false, 40005, "event is invalid : " + event);
        }
        if (body.optJSONObject("messageDeliveryReceiptData") == null) {
            return header(false, 40006, "messageDeliveryReceiptData is required");
        }
        receipts.add(copy(body).put("appKey", appKey));
        return header(true, 0, "SUCCESS");
    }

    private static JSONObject header(boolean successful, int code, String message) {
        try {
            JSONObject header = new JSONObject()
                    .put("isSuccessful", successful)
                    .put("resultCode", code)
                    .put("resultMessage", message);
            return new JSONObject().put("header", header);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        return date.substring(0, date.length() - 2) + ":" + date.substring(date.length() - 2); // +09:00
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static String queryParameter(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) {
                return decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static JSONObject readJson(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream in = exchange.getRequestBody()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
