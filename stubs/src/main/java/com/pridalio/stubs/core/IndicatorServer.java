// Stand-in for the indicator collector of the core SDK: https://{alpha-,beta-,}api-indicator.cloud.pridalio.com
// POST /v1/projects/{projectId}/indicators. It stores each indicator under its project, and answers
// 400 when the body is not a JSON object whose projectId matches the path.
package com.pridalio.stubs.core;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IndicatorServer extends CoreStubServer {

    private static final Pattern PATH = Pattern.compile("/v1/projects/([^/]+)/indicators");

    private final Map<String, List<JSONObject>> indicators = new HashMap<>();

    public static IndicatorServer start() {
        IndicatorServer server = new IndicatorServer();
        server.registerHttps("api-indicator.cloud.pridalio.com",
                "alpha-api-indicator.cloud.pridalio.com", "beta-api-indicator.cloud.pridalio.com");
        return server;
    }

    /** The indicators received for the project, in the order received. */
    public synchronized List<JSONObject> getIndicators(String projectId) {
        List<JSONObject> list = indicators.get(projectId);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    @Override
    void handleRequest(HttpExchange exchange, String body) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!"POST".equals(exchange.getRequestMethod()) || !matcher.matches()) {
            respond(exchange, 404, "{}");
            return;
        }
        String projectId = matcher.group(1);
        try {
            JSONObject indicator = new JSONObject(body);
            if (!projectId.equals(indicator.optString("projectId"))) {
                respond(exchange, 400, "{\"resultMessage\":\"projectId does not match the path\"}");
                return;
            }
            synchronized (this) {
                List<JSONObject> list = indicators.get(projectId);
                if (list == null) {
                    list = new ArrayList<>();
                    indicators.put(projectId, list);
                }
                list.add(indicator);
            }
            respond(exchange, 200, new JSONObject().put("resultCode", 0)
                    .put("received", getIndicators(projectId).size()).toString());
        } catch (JSONException e) {
            respond(exchange, 400, "{\"resultMessage\":\"body is not a JSON object\"}");
        }
    }
}
