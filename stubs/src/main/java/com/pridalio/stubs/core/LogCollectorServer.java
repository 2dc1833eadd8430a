// Stand-in for the Log & Crash log collector (https://{alpha-,beta-,}api-logncrash.cloud.pridalio.com
// POST /{version}/log, a JSON array of logs). It stores every log it accepts and answers each one
// by its transactionID: an entry needs projectName, logType and body, else it gets resultCode 400.
// setAvailable(false) makes it answer 503, as a collector that is down.
package com.pridalio.stubs.core;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogCollectorServer extends CoreStubServer {

    private final List<JSONObject> logs = new ArrayList<>();
    private volatile boolean available = true;
    private int requestCount;

    public static LogCollectorServer start() {
        LogCollectorServer server = new LogCollectorServer();
        server.registerHttps("api-logncrash.cloud.pridalio.com",
                "alpha-api-logncrash.cloud.pridalio.com", "beta-api-logncrash.cloud.pridalio.com");
        return server;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** The logs accepted so far, in the order received. */
    public synchronized List<JSONObject> getLogs() {
        return new ArrayList<>(logs);
    }

    /** The accepted logs whose field {@code key} equals {@code value}. */
    public synchronized List<JSONObject> findLogs(String key, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject log : logs) {
            if (String.valueOf(value).equals(String.valueOf(log.opt(key)))) {
                found.add(log);
            }
        }
        return found;
    }

    public synchronized int getRequestCount() {
        return requestCount;
    }

    @Override
    void handleRequest(HttpExchange exchange, String body) throws IOException {
        synchronized (this) {
            requestCount++;
        }
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches("/v[0-9]+/log")) {
            respond(exchange, 404, "{}");
            return;
        }
        if (!available) {
            respond(exchange, 503, "");
            return;
        }
        try {
            JSONArray array = new JSONArray(body);
            JSONArray results = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject log = array.getJSONObject(i);
                boolean valid = log.optString("projectName").length() > 0
                        && log.optString("logType").length() > 0 && log.has("body");
                if (valid) {
                    synchronized (this) {
                        logs.add(log);
                    }
                }
                results.put(new JSONObject()
                        .put("transactionID", log.opt("transactionID"))
                        .put("resultCode", valid ? 0 : 400)
                        .put("resultMessage", valid ? "Success" : "projectName, logType and body are required"));
            }
            respond(exchange, 200, new JSONObject()
                    .put("header", new JSONObject().put("isSuccessful", true)
                            .put("resultCode", 0).put("resultMessage", "Success"))
                    .put("body", new JSONObject().put("data", new JSONObject()
                            .put("resultList", results)))
                    .toString());
        } catch (JSONException e) {
            respond(exchange, 200, "{\"header\":{\"isSuccessful\":false,\"resultCode\":400,"
                    + "\"resultMessage\":" + JSONObject.quote("Malformed request: " + e.getMessage()) + "}}");
        }
    }
}
