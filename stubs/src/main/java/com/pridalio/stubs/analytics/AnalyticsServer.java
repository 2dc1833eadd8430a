// Stand-in for the game analytics servers: the log collector (/am), the campaign server (promotion list,
// execute promotion, basic promotion list, campaign images) and the presence heartbeat. It keeps what it
// receives and answers from the campaigns set up on it.
package com.pridalio.stubs.analytics;

import com.pridalio.stubs.StubHosts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsServer implements HttpHandler {
    public static final String LOG_HOST = "api-log-analytics.cloud.pridalio.com";
    public static final String CAMPAIGN_HOST = "api-campaign-analytics.cloud.pridalio.com";
    public static final String HEARTBEAT_HOST = "api-webrp-analytics.cloud.pridalio.com";

    private static AnalyticsServer sInstance;

    private final List<JSONObject> logs = new ArrayList<>();
    private final List<JSONObject> executions = new ArrayList<>();
    private final List<JSONObject> heartbeats = new ArrayList<>();
    private final List<JSONObject> listRequests = new ArrayList<>();
    private final List<JSONObject> mCampaigns = new ArrayList<>();
    private final List<JSONObject> mIcons = new ArrayList<>();
    private final List<JSONObject> mRewards = new ArrayList<>();
    private final Set<String> mRewarded = new HashSet<>();
    private int mFailLogs;
    private int mFailedLogPosts;

    /** Starts the server once per JVM on the analytics hosts (see src/test/resources/hosts). */
    public static synchronized AnalyticsServer start() {
        if (sInstance == null) {
            AnalyticsServer server = new AnalyticsServer();
            try {
                StubHosts.https(LOG_HOST, server);
                StubHosts.https(CAMPAIGN_HOST, server);
                StubHosts.http(HEARTBEAT_HOST, server);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            sInstance = server;
        }
        return sInstance;
    }

    /** The log collector answers 503 to the next {@code count} posts. */
    public synchronized void failNextLogs(int count) {
        mFailLogs = count;
    }

    public synchronized int failedLogPosts() {
        return mFailedLogPosts;
    }

    /**
     * Sets up a promotion (dataType "promo") shown in one adspace, as the campaign console does.
     * impressionType is "banner" or "popup"; a deep link (landingType 10) goes to the app's listener,
     * any other landing URL opens in a browser. missionKey, when not null, makes it a start mission.
     */
    public synchronized JSONObject addCampaign(String adspace, int promoId, int campaignId, String impressionType,
            String landingUrl, boolean deepLink, String missionKey, long missionValue) {
        try {
            JSONObject c = new JSONObject();
            c.put("dataType", "promo").put("promoId", promoId).put("campaignId", campaignId).put("type", "campaign");
            c.put("name", "campaign " + campaignId).put("impressionType", impressionType);
            c.put("frameType", "none").put("frameImgUrl", "");
            c.put("closeType", "image").put("closeImgUrl", imageUrl(promoId, "close"));
            c.put("portraitImgUrl", imageUrl(promoId, "port")).put("landscapeImgurl", imageUrl(promoId, "land"));
            c.put("startupImgUrl", imageUrl(promoId, "startup"));
            c.put("modifiedTime", System.currentTimeMillis());
            c.put("promoDateEnd", utc(System.currentTimeMillis() + 24L * 3600 * 1000));
            c.put("targetPackageName", "");
            c.put("landingType", deepLink ? 10 : 20).put("landingUrl", landingUrl);
            c.put("isRepeatImpression", "y").put("repeatOptionSentence", "Do not show for a day")
                    .put("repeatOptionColor", "white").put("repeatOptionText", "1");
            c.put("missionType", missionKey == null ? "none" : "start");
            if (missionKey != null) {
                c.put("customKey", missionKey).put("customValue", missionValue);
            }
            c.put("impressionPosition", new JSONObject().put("width", 640).put("height", 200)
                    .put("portImgHorizontalRatio", 0.8).put("landImgHorizontalRatio", 0.5)
                    .put("margin", "0.05").put("marginType", "bottom"));
            c.put("adspaceList", new JSONArray().put(adspace));
            mCampaigns.add(c);
            return c;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Grants a reward of a campaign (dataType "reward"); the next promotion list of each user carries it
     * once, after which the user has received it.
     */
    public synchronized void addReward(int promoId, int campaignId, String rewardCode, int rewardValue) {
        try {
            JSONObject r = new JSONObject();
            r.put("dataType", "reward").put("promoId", promoId).put("campaignId", campaignId).put("type", "campaign");
            r.put("name", "reward " + promoId).put("impressionType", "popup");
            r.put("frameType", "none").put("frameImgUrl", "");
            r.put("closeType", "image").put("closeImgUrl", imageUrl(promoId, "close"));
            r.put("portraitImgUrl", imageUrl(promoId, "port")).put("landscapeImgurl", imageUrl(promoId, "land"));
            r.put("rewardCode", rewardCode).put("rewardValue", rewardValue);
            r.put("modifiedTime", System.currentTimeMillis());
            mRewards.add(r);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets up the promotion page button (impressionType "icon") of the basic promotion list. */
    public synchronized void addPromotionPage(int promoId, String landingUrl, String customKey, long customValue) {
        try {
            mIcons.add(new JSONObject().put("promoId", promoId).put("impressionType", "icon")
                    .put("startupImgUrl", imageUrl(promoId, "button")).put("landingUrl", landingUrl)
                    .put("customKey", customKey).put("customValue", customValue));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Each execute_promotion body received (a snapshot). */
    public synchronized List<JSONObject> executions() {
        return new ArrayList<>(executions);
    }

    /** Each heartbeat body received, with the host number of its path under "hostNumber" (a snapshot). */
    public synchronized List<JSONObject> heartbeats() {
        return new ArrayList<>(heartbeats);
    }

    /** Each promotion list request, get_promotion_list and get_basic_promo_list (a snapshot). */
    public synchronized List<JSONObject> listRequests() {
        return new ArrayList<>(listRequests);
    }

    /** Received traces of type {@code t} (a snapshot). */
    public synchronized List<JSONObject> logsOfType(String t) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject log : logs) {
            if (t.equals(log.optString("t"))) {
                out.add(log);
            }
        }
        return out;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/promotion/img/")) {
                // /promotion/img/<promoId>/<kind>.png: a solid image, its colour from the promotion and kind
                String[] parts = path.substring("/promotion/img/".length()).split("/");
                int rgb = (Integer.parseInt(parts[0]) * 0x3F1D + parts[1].hashCode()) & 0xFFFFFF;
                // Sent as octet-stream: on this JVM host URL.getContent() turns image/* into an AWT image
                // source, where Android hands over the stream that the SDK decodes.
                reply(exchange, 200, "application/octet-stream", png(parts[1].startsWith("close") ? 32 : 320, parts[1].startsWith("close") ? 32 : 100, rgb));
            } else if (path.equals("/am")) {
                answerLog(exchange, body);
            } else if (path.startsWith("/analytics/v1/presence/heartbeat/")) {
                JSONObject beat = new JSONObject(body);
                beat.put("hostNumber", path.substring(path.lastIndexOf('/') + 1));
                synchronized (this) {
                    heartbeats.add(beat);
                }
                reply(exchange, 200, "application/json", "{\"isSuccessful\":true}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/promotion/v2/client/get_promotion_list")) {
                answerPromotionList(exchange, new JSONObject(body));
            } else if (path.equals("/promotion/v1/client/get_basic_promo_list")) {
                JSONObject request = new JSONObject(body);
                JSONObject answer;
                synchronized (this) {
                    listRequests.add(request);
                    answer = header(request).put("promotionList", new JSONArray(mIcons.toString()));
                }
                reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/promotion/v3/client/execute_promotion")) {
                JSONObject request = new JSONObject(body);
                synchronized (this) {
                    executions.add(request);
                }
                reply(exchange, 200, "application/json", header(request).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerLog(HttpExchange exchange, String body) throws IOException, JSONException {
        // The SDK sends the JSON URL-encoded.
        JSONObject log = new JSONObject(URLDecoder.decode(body, "UTF-8"));
        synchronized (this) {
            if (mFailLogs > 0) {
                mFailLogs--;
                mFailedLogPosts++;
                reply(exchange, 503, "text/plain", "busy".getBytes(StandardCharsets.UTF_8));
                return;
            }
            logs.add(log);
        }
        reply(exchange, 200, "application/json", "{\"isSuccessful\":true}".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The campaigns changed after the client's lastModifiedTime, the rewards the user has not received yet,
     * and the user's type (10: regular).
     */
    private void answerPromotionList(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        long lastModified = request.optLong("lastModifiedTime", 0);
        JSONArray list = new JSONArray();
        JSONObject answer;
        synchronized (this) {
            listRequests.add(request);
            for (JSONObject c : mCampaigns) {
                if (c.getLong("modifiedTime") > lastModified) {
                    list.put(new JSONObject(c.toString()));
                }
            }
            for (JSONObject r : mRewards) {
                if (mRewarded.add(request.optString("userId") + "/" + r.getInt("promoId"))) {
                    list.put(new JSONObject(r.toString()));
                }
            }
            answer = header(request).put("userType", 10).put("promotionList", list);
        }
        reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject header(JSONObject request) throws JSONException {
        JSONObject requestHeader = request.optJSONObject("header");
        return new JSONObject().put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                .put("transactionId", requestHeader == null ? 0 : requestHeader.optInt("transactionId")));
    }

    private static String imageUrl(int promoId, String kind) {
        return "https://" + CAMPAIGN_HOST + "/promotion/img/" + promoId + "/" + kind + ".png";
    }

    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A PNG of one colour (8-bit RGB). */
    static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
