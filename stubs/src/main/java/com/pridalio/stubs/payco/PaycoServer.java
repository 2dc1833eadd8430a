// Stand-in for the PAYCO id server (OAuth 2.0 login page, token, logout) and the PAYCO API gateway
// (3rd-party flag, token by one-time code, advertising id log, member profile) that the Payco login SDK
// calls on fixed hosts. It keeps its clients, members, codes and tokens in memory and answers from them.
package com.pridalio.stubs.payco;

import com.pridalio.stubs.StubHosts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PaycoServer {

    /** The id server in each zone (REAL, ALPHA, DEMO) and the gateways (REAL, ALPHA/DEMO). */
    public static final String[] ID_HOSTS = {
            "id.login-service.example", "alpha-id.login-service.example", "demo-id.login-service.example"};
    public static final String[] GATEWAY_HOSTS = {"apis-live.gateway.example", "dev-apis.gateway.example"};

    private static final class Client {
        final String serviceProviderCode;
        final String secret;
        final boolean thirdParty;

        Client(String serviceProviderCode, String secret, boolean thirdParty) {
            this.serviceProviderCode = serviceProviderCode;
            this.secret = secret;
            this.thirdParty = thirdParty;
        }
    }

    private static final class Member {
        final String id;
        final String password;
        final Map<String, String> profile;
        String aid;

        Member(String id, String password, Map<String, String> profile) {
            this.id = id;
            this.password = password;
            this.profile = profile;
        }
    }

    /** What a code or a token was issued for. */
    private static final class Grant {
        final String clientId;
        final Member member;

        Grant(String clientId, Member member) {
            this.clientId = clientId;
            this.member = member;
        }
    }

    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final Map<String, Member> members = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> onetimeCodes = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private volatile boolean reachable = true;
    /** The server that start() made last, until its stop(). */
    private static volatile PaycoServer running;

    private PaycoServer() {
    }

    /** Serves the id and gateway hosts (through StubHosts) until stop(). */
    public static PaycoServer start() throws IOException {
        PaycoServer server = new PaycoServer();
        for (String host : ID_HOSTS) {
            StubHosts.https(host, server.guarded(server::idServer));
        }
        for (String host : GATEWAY_HOSTS) {
            StubHosts.https(host, server.guarded(server::gateway));
        }
        running = server;
        return server;
    }

    public void stop() {
        for (String host : ID_HOSTS) {
            StubHosts.remove(host);
        }
        for (String host : GATEWAY_HOSTS) {
            StubHosts.remove(host);
        }
        running = null;
    }

    public void addClient(String serviceProviderCode, String clientId, String clientSecret, boolean thirdParty) {
        clients.put(clientId, new Client(serviceProviderCode, clientSecret, thirdParty));
    }

    /** A PAYCO member; profile holds the member fields the profile API returns (idNo, email, name, ...). */
    public void addMember(String id, String password, Map<String, String> profile) {
        members.put(id, new Member(id, password, new LinkedHashMap<>(profile)));
    }

    /** The one-time code that the PAYCO app gets for its signed-in member to hand to a client app. */
    public String issueOnetimeCode(String memberId, String clientId) {
        String code = newKey();
        onetimeCodes.put(code, new Grant(clientId, members.get(memberId)));
        return code;
    }

    /** The member id of an access token of the running server (as the Gamebase gateway asks PAYCO), or null. */
    public static String memberIdOf(String accessToken) {
        PaycoServer server = running;
        Grant grant = server == null ? null : server.accessTokens.get(accessToken);
        return grant == null ? null : grant.member.id;
    }

    public boolean isValidAccessToken(String accessToken) {
        return accessToken != null && accessTokens.containsKey(accessToken);
    }

    /** The advertising id last logged for the member, or null. */
    public String loggedAid(String memberId) {
        Member member = members.get(memberId);
        return member == null ? null : member.aid;
    }

    /** false: every connection is dropped without an answer, as when the network is lost. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    private HttpHandler guarded(HttpHandler handler) {
        return exchange -> {
            if (!reachable) {
                throw new IOException("network down (stand-in)");
            }
            handler.handle(exchange);
        };
    }

    // ---- id server -------------------------------------------------------------------------------

    private void idServer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        switch (path) {
            case "/oauth2.0/authorize":
                authorize(exchange, query);
                break;
            case "/oauth2.0/login":
                login(exchange, parseForm(readBody(exchange)));
                break;
            case "/oauth2.0/token":
                token(exchange, query);
                break;
            case "/oauth2.0/logout":
                logout(exchange, query);
                break;
            default:
                send(exchange, 404, "text/plain", "not found: " + path);
        }
    }

    /** The login page: a form that posts the member's id and password (or a cancel) to /oauth2.0/login. */
    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String redirectUri = query.get("redirect_uri");
        if (redirectUri == null) {
            send(exchange, 400, "text/plain", "redirect_uri is missing");
            return;
        }
        Client client = clients.get(String.valueOf(query.get("client_id")));
        if (client == null || !"code".equals(query.get("response_type"))
                || !client.serviceProviderCode.equals(query.get("serviceProviderCode"))) {
            redirect(exchange, redirectUri, params("error", "unauthorized_client",
                    "error_description", "unknown client or service", "state", query.get("state")));
            return;
        }
        send(exchange, 200, "text/html; charset=UTF-8", loginForm(query, ""));
    }

    private static String loginForm(Map<String, String> request, String message) {
        StringBuilder html = new StringBuilder("<html><head><title>PAYCO</title></head><body>")
                .append("<p>").append(message).append("</p>")
                .append("<form method=\"post\" action=\"/oauth2.0/login\">");
        for (String key : new String[]{"client_id", "redirect_uri", "state"}) {
            html.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"")
                    .append(escape(request.get(key))).append("\">");
        }
        return html.append("<input type=\"text\" name=\"id\"><input type=\"password\" name=\"password\">")
                .append("<button type=\"submit\">Login</button>")
                .append("<button type=\"submit\" name=\"cancel\" value=\"Y\">Cancel</button>")
                .append("</form></body></html>").toString();
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        String redirectUri = form.get("redirect_uri");
        String clientId = form.get("client_id");
        if (redirectUri == null || clientId == null || !clients.containsKey(clientId)) {
            send(exchange, 400, "text/plain", "bad login request");
            return;
        }
        if ("Y".equals(form.get("cancel"))) {
            redirect(exchange, redirectUri, params("error", "access_denied",
                    "error_description", "the member cancelled the login", "state", form.get("state")));
            return;
        }
        Member member = members.get(String.valueOf(form.get("id")));
        if (member == null || !member.password.equals(form.get("password"))) {
            send(exchange, 200, "text/html; charset=UTF-8", loginForm(form, "Check your id or password."));
            return;
        }
        String code = newKey();
        codes.put(code, new Grant(clientId, member));
        redirect(exchange, redirectUri, params("code", code, "state", form.get("state")));
    }

    private void token(HttpExchange exchange, Map<String, String> query) throws IOException {
        Client client = clients.get(String.valueOf(query.get("client_id")));
        if (client == null || !client.secret.equals(query.get("client_secret"))) {
            sendJson(exchange, 401, json("error", "invalid_client"));
            return;
        }
        if (!"authorization_code".equals(query.get("grant_type"))) {
            sendJson(exchange, 400, json("error", "unsupported_grant_type"));
            return;
        }
        Grant grant = query.get("code") == null ? null : codes.remove(query.get("code"));
        if (grant == null || !grant.clientId.equals(query.get("client_id"))) {
            sendJson(exchange, 400, json("error", "invalid_grant"));
            return;
        }
        JSONObject answer = issueToken(grant);
        try {
            answer.put("state", query.get("state"));
            if ("Y".equals(query.get("id_yn"))) {
                answer.put("id", grant.member.profile.get("idNo"));
                answer.put("displayId", grant.member.id);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        sendJson(exchange, 200, answer);
    }

    private void logout(HttpExchange exchange, Map<String, String> query) throws IOException {
        Client client = clients.get(String.valueOf(query.get("client_id")));
        if (client == null || !client.secret.equals(query.get("client_secret"))) {
            sendJson(exchange, 200, json("rtn_cd", "-1", "rtn_msg", "invalid client"));
            return;
        }
        Grant grant = query.get("token") == null ? null : accessTokens.get(query.get("token"));
        if (grant == null || !grant.clientId.equals(query.get("client_id"))) {
            sendJson(exchange, 200, json("rtn_cd", "-2", "rtn_msg", "invalid token"));
            return;
        }
        accessTokens.remove(query.get("token"));
        try {
            sendJson(exchange, 200, json("rtn_cd", "0", "rtn_msg", "success")
                    .put("rtn_data", json("loginStatus", "0")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // ---- API gateway -----------------------------------------------------------------------------

    private void gateway(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            switch (path) {
                case "/payco/member/getThirdPartyYn.json":
                    thirdPartyYn(exchange, new JSONObject(readBody(exchange)));
                    break;
                case "/payco/member/getTokenByOnetimeCode.json":
                    tokenByOnetimeCode(exchange, new JSONObject(readBody(exchange)));
                    break;
                case "/payco/member/exid":
                    logAid(exchange, parseForm(exchange.getRequestURI().getRawQuery()));
                    break;
                case "/payco/friends/find_member_v2.json":
                    findMember(exchange);
                    break;
                default:
                    sendJson(exchange, 404, json("error_code", "404", "message", "no API " + path));
            }
        } catch (JSONException e) {
            sendJson(exchange, 400, json("error_code", "400", "message", "body is not JSON"));
        }
    }

    private void thirdPartyYn(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        Client client = clients.get(body.optString("serviceClientId"));
        if (client == null || !client.serviceProviderCode.equals(body.optString("serviceProviderCode"))) {
            sendJson(exchange, 200, json("returnCode", "404", "returnMessage", "unknown client"));
            return;
        }
        sendJson(exchange, 200, json("returnCode", "0", "returnMessage", "success",
                "thirdPartyYn", client.thirdParty ? "Y" : "N"));
    }

    private void tokenByOnetimeCode(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        Client client = clients.get(body.optString("targetClientId"));
        if (client == null || !client.serviceProviderCode.equals(body.optString("serviceProviderCode"))) {
            sendJson(exchange, 200, json("returnCode", "404", "returnMessage", "unknown client"));
            return;
        }
        // A 3rd-party service sends its agreement as "provision", PAYCO's own services as "terms".
        if (!body.has(client.thirdParty ? "provision" : "terms")) {
            sendJson(exchange, 200, json("returnCode", "400", "returnMessage", "agreement object is missing"));
            return;
        }
        Grant grant = onetimeCodes.remove(body.optString("onetimeCode"));
        if (grant == null || grant.member == null || !grant.clientId.equals(body.optString("targetClientId"))) {
            sendJson(exchange, 200, json("returnCode", "401", "returnMessage", "invalid onetime code"));
            return;
        }
        JSONObject token = issueToken(grant).put("displayId", grant.member.id);
        sendJson(exchange, 200, json("returnCode", "0", "returnMessage", "success").put("token", token));
    }

    private void logAid(HttpExchange exchange, Map<String, String> query) throws IOException {
        Grant grant = grantOf(exchange);
        if (grant == null || query.get("aid") == null) {
            send(exchange, 401, "text/plain", "invalid access token");
            return;
        }
        grant.member.aid = query.get("aid");
        send(exchange, 200, "text/plain", "OK");
    }

    private void findMember(HttpExchange exchange) throws IOException, JSONException {
        if (exchange.getRequestHeaders().getFirst("client_id") == null) {
            sendJson(exchange, 200, json("error_code", "403", "message", "client_id header is missing"));
            return;
        }
        Grant grant = grantOf(exchange);
        if (grant == null) {
            sendJson(exchange, 200, new JSONObject().put("header", new JSONObject()
                    .put("isSuccessful", false).put("resultCode", 401).put("resultMessage", "invalid access token")));
            return;
        }
        JSONObject member = new JSONObject();
        for (Map.Entry<String, String> field : grant.member.profile.entrySet()) {
            member.put(field.getKey(), field.getValue());
        }
        sendJson(exchange, 200, new JSONObject()
                .put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS"))
                .put("data", new JSONObject().put("member", member)));
    }

    /** The grant of the request's access_token header, when it was issued to its client_id header. */
    private Grant grantOf(HttpExchange exchange) {
        String accessToken = exchange.getRequestHeaders().getFirst("access_token");
        Grant grant = accessToken == null ? null : accessTokens.get(accessToken);
        if (grant == null || !grant.clientId.equals(exchange.getRequestHeaders().getFirst("client_id"))) {
            return null;
        }
        return grant;
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private JSONObject issueToken(Grant grant) throws IOException {
        String accessToken = newKey();
        accessTokens.put(accessToken, grant);
        return json("access_token", accessToken, "refresh_token", newKey(), "token_type", "bearer",
                "expires_in", "3600");
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return params;
    }

    private static JSONObject json(String... keysAndValues) throws IOException {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : params(keysAndValues).entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            return json;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** 302 to the redirect URI with the parameters added to its query (before an intent: URI's fragment). */
    private static void redirect(HttpExchange exchange, String redirectUri, Map<String, String> params) throws IOException {
        int hash = redirectUri.indexOf('#');
        String base = hash < 0 ? redirectUri : redirectUri.substring(0, hash);
        String fragment = hash < 0 ? "" : redirectUri.substring(hash);
        StringBuilder location = new StringBuilder(base);
        char separator = base.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            location.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        exchange.getResponseHeaders().set("Location", location.append(fragment).toString());
        exchange.sendResponseHeaders(302, -1);
    }

    private static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.toString());
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
