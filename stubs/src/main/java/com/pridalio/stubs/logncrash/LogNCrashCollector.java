// Stands in for the LogNCrash servers (Log&Crash v2 over HTTP): the log collector (POST /v2/log, a
// JSON array of entries or one entry, answered entry by entry), the settings server (GET /v2/{appKey}/logsconf)
// and the URLs that its settings give the SDK to probe. It listens on 127.0.0.1 (its own port, or
// under a host name through StubHosts) and answers from the requests and the projects it knows.
package com.pridalio.stubs.logncrash;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LogNCrashCollector implements HttpHandler {

    /** Log settings of one project (app key). */
    private static final class Project {
        boolean log = true, session = true, crash = true, insights = false;
        List<String> urls = new ArrayList<>();
    }

    private final Map<String, Project> projects = new ConcurrentHashMap<>();
    private final List<JSONObject> entries = new ArrayList<>();
    private final List<String> probes = new ArrayList<>();
    private final List<String> settingsRequests = new ArrayList<>();
    private volatile boolean available = true;
    private HttpServer server;
    private ExecutorService executor;

    /** Starts listening on 127.0.0.1 on a free port. */
    public synchronized LogNCrashCollector start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "logncrash-collector");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The address to hand to ToastLog.initialize, e.g. http://127.0.0.1:41234. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes a project known: its entries are accepted and its settings are served. */
    public void addProject(String appKey, boolean log, boolean session, boolean crash, List<String> insightUrls) {
        Project p = new Project();
        p.log = log;
        p.session = session;
        p.crash = crash;
        p.insights = insightUrls != null && !insightUrls.isEmpty();
        if (p.insights) {
            p.urls.addAll(insightUrls);
        }
        projects.put(appKey, p);
    }

    /** While unavailable, the collector answers 503 and stores nothing (a collector outage). */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** The entries accepted so far, in arrival order. */
    public List<JSONObject> entries() {
        synchronized (entries) {
            return new ArrayList<>(entries);
        }
    }

    public List<String> probes() {
        synchronized (probes) {
            return new ArrayList<>(probes);
        }
    }

    public List<String> settingsRequests() {
        synchronized (settingsRequests) {
            return new ArrayList<>(settingsRequests);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) && path.endsWith("/v2/log")) {
                collect(exchange);
            } else if ("GET".equals(method) && path.startsWith("/v2/") && path.endsWith("/logsconf")) {
                settings(exchange, path);
            } else if ("GET".equals(method) && path.startsWith("/probe/")) {
                synchronized (probes) {
                    probes.add(path);
                }
                reply(exchange, 200, "{\"probe\":\"" + path.substring("/probe/".length()) + "\"}");
            } else {
                reply(exchange, 404, "{\"error\":\"no such resource: " + method + " " + path + "\"}");
            }
        } catch (JSONException e) {
            reply(exchange, 400, JSONObject.quote("bad request: " + e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    /** Accepts each entry of a known project that has a body and a level; answers one result per entry. */
    private void collect(HttpExchange exchange) throws IOException, JSONException {
        String request = read(exchange.getRequestBody());
        if (!available) {
            reply(exchange, 503, "{\"error\":\"collector unavailable\"}");
            return;
        }
        String trimmed = request.trim();
        // One entry may come alone, as a JSON object (PushSdk's audit log does so).
        JSONArray logs = trimmed.startsWith("{") ? new JSONArray().put(new JSONObject(trimmed)) : new JSONArray(request);
        JSONArray results = new JSONArray();
        int accepted = 0;
        for (int i = 0; i < logs.length(); i++) {
            JSONObject entry = logs.getJSONObject(i);
            boolean ok = projects.containsKey(entry.optString("projectName"))
                    && !entry.optString("body").isEmpty()
                    && !entry.optString("logLevel").isEmpty();
            if (ok) {
                accepted++;
                synchronized (entries) {
                    entries.add(entry);
                }
            }
            results.put(new JSONObject().put("isSuccessful", ok)
                    .put("errorMessage", ok ? "" : "unknown project or missing body/logLevel"));
        }
        JSONObject data = new JSONObject().put("resultCount", logs.length()).put("successCount", accepted)
                .put("resultList", results);
        JSONObject header = new JSONObject().put("isSuccessful", accepted == logs.length())
                .put("resultCode", 0).put("resultMessage", "SUCCESS");
        reply(exchange, 200, new JSONObject().put("header", header)
                .put("body", new JSONObject().put("data", data)).toString());
    }

    private void settings(HttpExchange exchange, String path) throws IOException, JSONException {
        String appKey = path.substring("/v2/".length(), path.length() - "/logsconf".length());
        synchronized (settingsRequests) {
            settingsRequests.add(appKey);
        }
        Project p = projects.get(appKey);
        if (p == null) {
            reply(exchange, 404, "{\"header\":{\"isSuccessful\":false,\"resultMessage\":\"unknown app key\"}}");
            return;
        }
        JSONObject result = new JSONObject()
                .put("log", new JSONObject().put("enable", p.log))
                .put("session", new JSONObject().put("enable", p.session))
                .put("crash", new JSONObject().put("enable", p.crash))
                .put("networkinsights", new JSONObject().put("enable", p.insights).put("urls", new JSONArray(p.urls)));
        reply(exchange, 200, new JSONObject()
                .put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0))
                .put("result", result).toString());
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
