// Stand-in for the push servers that the push SDK (034-041) talks to: the token API
// (https://[alpha-|beta-]api-push.cloud.pridalio.com/push/v2.3/appkeys/{appKey}/...: register, query,
// unregister tokens; read, replace, add, remove a user's tag ids) and the delivery-receipt collector
// (https://[alpha-|beta-]collector-push.cloud.pridalio.com/push/v2.0/appkeys/{appKey}/message-delivery-receipts).
// It keeps tokens, tags and receipts per app key in memory and answers
// {"header":{"isSuccessful","resultCode","resultMessage"}, ...}; an unknown token or user is 40401.
// It also stands in for the image host that rich messages point at (https://push-images.example/
// {width}x{height}/{RRGGBB}.png): a PNG of that size and colour.
package com.pridalio.stubs.push;

import com.pridalio.stubs.StubHosts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class PushServerStub {

    private static final String[] ZONES = {"", "alpha-", "beta-"};
    private static PushServerStub instance;

    /** appKey -> token -> token info (as the query answers it) */
    private final Map<String, Map<String, JSONObject>> tokens = new HashMap<>();
    /** appKey -> uid -> tag ids */
    private final Map<String, Map<String, Set<String>>> tags = new HashMap<>();
    /** appKey -> receipts received, in order */
    private final Map<String, List<JSONObject>> receipts = new HashMap<>();
    private int receiptFailures;

    private PushServerStub() {
    }

    /** Starts serving the push hosts (once per JVM) and answers the stand-in. */
    public static synchronized PushServerStub start() throws IOException {
        if (instance == null) {
            final PushServerStub server = new PushServerStub();
            HttpHandler api = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handleApi(exchange);
                }
            };
            HttpHandler collector = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handleCollector(exchange);
                }
            };
            StubHosts.https("push-images.example", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    image(exchange);
                }
            });
            for (String zone : ZONES) {
                StubHosts.https(zone + "api-push.cloud.pridalio.com", api);
                StubHosts.https(zone + "collector-push.cloud.pridalio.com", collector);
            }
            instance = server;
        }
        return instance;
    }

    /** Forgets all tokens, tags and receipts. */
    public synchronized void reset() {
        tokens.clear();
        tags.clear();
        receipts.clear();
        receiptFailures = 0;
    }

    /** The token info stored for the token (with its tenant suffix, if any), or null. */
    public synchronized JSONObject getToken(String appKey, String token) {
        return appMap(tokens, appKey).get(token);
    }

    public synchronized Set<String> getTagIds(String appKey, String uid) {
        Set<String> tagIds = appMap(tags, appKey).get(uid);
        return tagIds == null ? null : new TreeSet<>(tagIds);
    }

    /** The receipts received for the app key: {"event","eventDateTime","messageDeliveryReceiptData"}. */
    public synchronized List<JSONObject> getReceipts(String appKey) {
        List<JSONObject> list = receipts.get(appKey);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    /** The collector answers the next n receipts with HTTP 503, as while it is unavailable. */
    public synchronized void failNextReceipts(int n) {
        receiptFailures = n;
    }

    private static <V> Map<String, V> appMap(Map<String, Map<String, V>> all, String appKey) {
        Map<String, V> map = all.get(appKey);
        if (map == null) {
            map = new LinkedHashMap<>();
            all.put(appKey, map);
        }
        return map;
    }

    // ---- token API: /push/v2.3/appkeys/{appKey}/tokens[/{token}] and /uids/{uid}/tag-ids

    private synchronized void handleApi(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        List<String> path = segments(exchange);
        Map<String, String> query = query(exchange);
        String body = read(exchange.getRequestBody());
        JSONObject answer;
        try {
            if (path.size() < 5 || !path.get(0).equals("push") || !path.get(1).equals("v2.3")
                    || !path.get(2).equals("appkeys")) {
                send(exchange, 404, "{}");
                return;
            }
            String appKey = path.get(3);
            if (path.get(4).equals("tokens") && path.size() == 5 && method.equals("POST")) {
                answer = register(appKey, new JSONObject(body));
            } else if (path.get(4).equals("tokens") && path.size() == 6 && method.equals("GET")) {
                answer = query(appKey, path.get(5), query.get("pushType"));
            } else if (path.get(4).equals("tokens") && path.size() == 6 && method.equals("DELETE")) {
                answer = unregister(appKey, path.get(5), query.get("pushType"));
            } else if (path.get(4).equals("uids") && path.size() == 7 && path.get(6).equals("tag-ids")) {
                answer = tagIds(appKey, path.get(5), method, body, query.get("tagIds"));
            } else {
                send(exchange, 405, "{}");
                return;
            }
        } catch (JSONException e) {
            answer = header(false, 40001, "Invalid request: " + e.getMessage());
        }
        send(exchange, 200, answer.toString());
    }

    private JSONObject register(String appKey, JSONObject request) throws JSONException {
        String token = request.getString("token");
        String uid = request.getString("uid");
        String pushType = request.getString("pushType");
        if (token.isEmpty() || uid.isEmpty() || pushType.isEmpty()) {
            return header(false, 40001, "token, uid and pushType are required");
        }
        Map<String, JSONObject> appTokens = appMap(tokens, appKey);
        if (request.has("oldToken") && !request.getString("oldToken").equals(token)) {
            appTokens.remove(request.getString("oldToken"));
        }
        JSONObject info = new JSONObject()
                .put("pushType", pushType)
                .put("token", token)
                .put("uid", uid)
                .put("country", request.getString("country"))
                .put("language", request.getString("language"))
                .put("timezoneId", request.getString("timezoneId"))
                .put("deviceId", request.optString("deviceId"))
                .put("isNotificationAgreement", request.getBoolean("isNotificationAgreement"))
                .put("isAdAgreement", request.getBoolean("isAdAgreement"))
                .put("isNightAdAgreement", request.getBoolean("isNightAdAgreement"))
                .put("activatedDateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH).format(new Date()));
        appTokens.put(token, info);
        if (!appMap(tags, appKey).containsKey(uid)) {
            appMap(tags, appKey).put(uid, new TreeSet<String>());
        }
        return header(true, 0, "SUCCESS").put("token", token);
    }

    private JSONObject query(String appKey, String token, String pushType) throws JSONException {
        JSONObject info = appMap(tokens, appKey).get(token);
        if (info == null || !info.getString("pushType").equals(pushType)) {
            return header(false, 40401, "Token not found");
        }
        return header(true, 0, "SUCCESS").put("tokenInfo", info);
    }

    private JSONObject unregister(String appKey, String token, String pushType) throws JSONException {
        JSONObject info = appMap(tokens, appKey).get(token);
        if (info == null || !info.getString("pushType").equals(pushType)) {
            return header(false, 40401, "Token not found");
        }
        appMap(tokens, appKey).remove(token);
        return header(true, 0, "SUCCESS").put("token", token);
    }

    private JSONObject tagIds(String appKey, String uid, String method, String body, String removed)
            throws JSONException {
        Set<String> tagIds = appMap(tags, appKey).get(uid);
        if (tagIds == null) {
            return header(false, 40401, "Uid not found");
        }
        if (method.equals("PUT")) {
            tagIds.clear();
            tagIds.addAll(toSet(new JSONObject(body).getJSONArray("tagIds")));
        } else if (method.equals("POST")) {
            tagIds.addAll(toSet(new JSONObject(body).getJSONArray("tagIds")));
        } else if (method.equals("DELETE")) {
            if (removed == null || removed.isEmpty()) {
                return header(false, 40001, "tagIds is required");
            }
            tagIds.removeAll(Arrays.asList(removed.split(",")));
        } else if (!method.equals("GET")) {
            return header(false, 40501, "Method not allowed");
        }
        return header(true, 0, "SUCCESS").put("tagIds", new JSONArray(tagIds));
    }

    // ---- collector: /push/v2.0/appkeys/{appKey}/message-delivery-receipts

    private synchronized void handleCollector(HttpExchange exchange) throws IOException {
        List<String> path = segments(exchange);
        String body = read(exchange.getRequestBody());
        if (path.size() != 5 || !path.get(1).equals("v2.0") || !path.get(4).equals("message-delivery-receipts")
                || !exchange.getRequestMethod().equals("POST")) {
            send(exchange, 404, "{}");
            return;
        }
        if (receiptFailures > 0) {
            receiptFailures--;
            send(exchange, 503, "Service Unavailable");
            return;
        }
        JSONObject answer;
        try {
            JSONObject receipt = new JSONObject(body);
            String event = receipt.getString("event");
            receipt.getString("eventDateTime");
            receipt.getJSONObject("messageDeliveryReceiptData");
            if (!event.equals("RECEIVED") && !event.equals("OPENED")) {
                answer = header(false, 40001, "Unknown event: " + event);
            } else {
                String appKey = path.get(3);
                if (!receipts.containsKey(appKey)) {
                    receipts.put(appKey, new ArrayList<JSONObject>());
                }
                receipts.get(appKey).add(receipt);
                answer = header(true, 0, "SUCCESS");
            }
        } catch (JSONException e) {
            answer = header(false, 40001, "Invalid request: " + e.getMessage());
        }
        send(exchange, 200, answer.toString());
    }

    // ---- image host: /{width}x{height}/{RRGGBB}.png

    private static void image(HttpExchange exchange) throws IOException {
        List<String> path = segments(exchange);
        try {
            String[] size = path.get(0).split("x");
            int width = Integer.parseInt(size[0]);
            int height = Integer.parseInt(size[1]);
            int rgb = Integer.parseInt(path.get(1).replace(".png", ""), 16);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
        } catch (RuntimeException e) {
            send(exchange, 404, "{}");
        }
    }

    // ---- helpers

    private static JSONObject header(boolean successful, int code, String message) {
        try {
            return new JSONObject().put("header", new JSONObject()
                    .put("isSuccessful", successful)
                    .put("resultCode", code)
                    .put("resultMessage", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<String> toSet(JSONArray array) throws JSONException {
        Set<String> set = new TreeSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }

    private static List<String> segments(HttpExchange exchange) throws IOException {
        List<String> list = new ArrayList<>();
        for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
            if (!segment.isEmpty()) {
                list.add(URLDecoder.decode(segment, "UTF-8"));
            }
        }
        return list;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
