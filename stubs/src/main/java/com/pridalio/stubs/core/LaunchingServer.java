// Stand-in for the launching API of the core SDK: https://{alpha-,beta-,}api-launching.cloud.pridalio.com
// GET /v1/projects/{projectId}/launching. It answers the launching information of the projects it
// knows (addProject: whether optional policies decide what is sent), a failed header for others,
// and counts the requests per project.
package com.pridalio.stubs.core;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LaunchingServer extends CoreStubServer {

    private static final Pattern PATH = Pattern.compile("/v1/projects/([^/]+)/launching");

    private final Map<String, Boolean> projects = new HashMap<>();
    private final Map<String, Integer> requests = new HashMap<>();

    public static LaunchingServer start() {
        LaunchingServer server = new LaunchingServer();
        server.registerHttps("api-launching.cloud.pridalio.com",
                "alpha-api-launching.cloud.pridalio.com", "beta-api-launching.cloud.pridalio.com");
        return server;
    }

    public synchronized void addProject(String projectId, boolean optionalPolicyEnabled) {
        projects.put(projectId, optionalPolicyEnabled);
    }

    public synchronized int getRequestCount(String projectId) {
        Integer count = requests.get(projectId);
        return count == null ? 0 : count;
    }

    @Override
    void handleRequest(HttpExchange exchange, String body) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod()) || !matcher.matches()) {
            respond(exchange, 404, "{}");
            return;
        }
        String projectId = matcher.group(1);
        Boolean optionalPolicyEnabled;
        synchronized (this) {
            requests.put(projectId, getRequestCount(projectId) + 1);
            optionalPolicyEnabled = projects.get(projectId);
        }
        try {
            JSONObject answer = new JSONObject();
            if (optionalPolicyEnabled == null) {
                answer.put("header", new JSONObject().put("isSuccessful", false)
                        .put("resultCode", 404).put("resultMessage", "Unknown project: " + projectId));
            } else {
                answer.put("header", new JSONObject().put("isSuccessful", true)
                        .put("resultCode", 0).put("resultMessage", "Success"))
                        .put("launching", new JSONObject().put("projectId", projectId)
                                .put("optionalPolicyEnabled", optionalPolicyEnabled.booleanValue()));
            }
            respond(exchange, 200, answer.toString());
        } catch (JSONException e) {
            respond(exchange, 500, "{}");
        }
    }
}
