// Stand-in for the Log & Crash settings API: https://setting-logncrash.cloud.pridalio.com
// GET /{version}/{projectKey}/logsconf and http://alpha-setting-logncrash.cloud.pridalio.com
// GET /{version}/settings/{projectKey}/logsconf. It answers {"status":200,"result":{...}} with the
// settings kept for the project (putSettings), {"status":404} for a project it does not know.
package com.pridalio.stubs.core;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoggerSettingsServer extends CoreStubServer {

    private static final Pattern PATH = Pattern.compile("/(v[0-9]+)/(?:settings/)?([^/]+)/logsconf");

    private final Map<String, JSONObject> settings = new HashMap<>();

    public static LoggerSettingsServer start() {
        LoggerSettingsServer server = new LoggerSettingsServer();
        server.registerHttps("setting-logncrash.cloud.pridalio.com");
        server.registerHttp("alpha-setting-logncrash.cloud.pridalio.com");
        return server;
    }

    /** Keeps {@code result} as the settings of the project ({@code null} forgets them). */
    public synchronized void putSettings(String projectKey, JSONObject result) {
        if (result == null) {
            settings.remove(projectKey);
        } else {
            settings.put(projectKey, result);
        }
    }

    @Override
    void handleRequest(HttpExchange exchange, String body) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod()) || !matcher.matches()) {
            respond(exchange, 404, "{}");
            return;
        }
        String projectKey = matcher.group(2);
        JSONObject result;
        synchronized (this) {
            result = settings.get(projectKey);
        }
        try {
            JSONObject answer = new JSONObject();
            if (result == null) {
                answer.put("status", 404).put("message", "Unknown project: " + projectKey);
            } else {
                answer.put("status", 200).put("result", new JSONObject(result.toString())
                        .put("apiVersion", matcher.group(1)));
            }
            respond(exchange, 200, answer.toString());
        } catch (JSONException e) {
            respond(exchange, 500, "{}");
        }
    }
}
