// Stand-in for the Gamebase gateway (wss://{alpha-,beta-,}gamebase-lh.cloud.pridalio.com:11443/lh): launching, gateway (auth) and presence APIs over one WebSocket.
package com.pridalio.stubs.gamebase;

import com.pridalio.stubs.facebook.FacebookAccounts;
import com.pridalio.stubs.google.GoogleAccounts;
import com.pridalio.stubs.payco.PaycoServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

/**
 * A small WebSocket server (RFC 6455 text frames) that answers the SDK's JSON requests
 * ({productId, apiId, appId, parameters, headers, payload}) from what it was sent and what it keeps:
 * registered apps (launching status, IdPs, notice), members with their IdP mappings, and issued tokens.
 * Threads are daemons; {@link #close()} closes the listening socket and every connection.
 */
public final class GamebaseGateway {
    public static final int PORT = 11443;

    // server result codes, as the SDK's GamebaseServerError names them
    static final int NOT_AUTHENTICATED = -4010003;
    static final int NO_SUCH_REQUEST_API = -4040101;
    static final int JSON_PARSING_ERROR = -4150101;
    static final int LAUNCHING_UNREGISTERED_APP = -4040302;
    static final int LAUNCHING_NOT_EXIST_CLIENT_ID = -4040301;
    static final int MEMBER_INVALID_AUTH = -4000404;
    static final int MEMBER_USER_ID_MISS_MATCH = -4000402;
    static final int MEMBER_INVALID_MEMBER = -4000403;
    static final int MEMBER_LAST_MAPPED_IDP = -4060401;
    static final int MEMBER_ALREADY_WITHDRAWN = -4100401;
    static final int MEMBER_ALREADY_MAPPED_MEMBER = -4120401;
    static final int MEMBER_ALREADY_MAPPED_IDP = -4120402;

    /** An app as the console would register it. */
    public static final class App {
        volatile int statusCode = 200;
        volatile String statusMessage = "IN_SERVICE";
        volatile String typeCode = "REAL";
        final Map<String, String> idPClientIds = new ConcurrentHashMap<>();
        final Map<String, String[]> idPSecrets = new ConcurrentHashMap<>();
        final Map<String, String> iapIds = new ConcurrentHashMap<>();
        volatile String noticeTitle, noticeMessage, noticeUrl;
        volatile long noticeTime;

        App() {
            idPClientIds.put("guest", "gamebase-guest");
        }

        public App status(int code, String message) {
            statusCode = code;
            statusMessage = message;
            return this;
        }

        public App sandbox(boolean sandbox) {
            typeCode = sandbox ? "SANDBOX" : "REAL";
            return this;
        }

        public App idP(String idPCode, String clientId) {
            idPClientIds.put(idPCode, clientId);
            return this;
        }

        /** An IdP with a client secret and the console's additional info (JSON text) too. */
        public App idP(String idPCode, String clientId, String clientSecret, String additional) {
            idPSecrets.put(idPCode, new String[]{clientSecret, additional});
            return idP(idPCode, clientId);
        }

        /** The IAP app id of a store (launching "tcIap"); Google Play ("GG") has one by default. */
        public App iap(String storeCode, String iapAppId) {
            iapIds.put(storeCode, iapAppId);
            return this;
        }

        /** A notice is sent to clients whose lastCheckedNoticeTime is older than this one. */
        public App notice(String title, String message, String url) {
            noticeTitle = title;
            noticeMessage = message;
            noticeUrl = url;
            noticeTime = System.currentTimeMillis();
            return this;
        }
    }

    private static final class Member {
        final String userId;
        final String appId;
        final long regDate = System.currentTimeMillis();
        volatile long lastLoginDate;
        /** idPCode -> IdP identity (idPCode/credential) */
        final Map<String, String> mappings = new LinkedHashMap<>();
        volatile String banMessage;
        volatile String transferId, transferPassword;
        final Map<String, Object> gameData = new ConcurrentHashMap<>();

        Member(String userId, String appId) {
            this.userId = userId;
            this.appId = appId;
        }
    }

    private final Map<String, App> mApps = new ConcurrentHashMap<>();
    private final Map<String, Member> mMembers = new ConcurrentHashMap<>();
    /** IdP identity -> userId */
    private final Map<String, String> mIdentities = new ConcurrentHashMap<>();
    /** gamebase access token -> userId */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> mHeartbeats = new ConcurrentHashMap<>();
    private final List<JSONObject> mRequests = new CopyOnWriteArrayList<>();
    private final List<Socket> mConnections = new CopyOnWriteArrayList<>();
    private final AtomicInteger mUserSeq = new AtomicInteger();
    private final ServerSocket mServerSocket;
    private final Thread mAcceptor;

    private GamebaseGateway(ServerSocket serverSocket) {
        mServerSocket = serverSocket;
        mAcceptor = new Thread(this::acceptLoop, "gamebase-gateway");
        mAcceptor.setDaemon(true);
        mAcceptor.start();
    }

    /** The host that the SDK's real zone names; the hosts file maps the three zones to one loopback address. */
    public static final String HOST = "gamebase-lh.cloud.pridalio.com";

    /** Listens with TLS on port 11443 of the loopback address that the gateway's host name maps to. */
    public static GamebaseGateway start(SSLContext sslContext) throws IOException {
        ServerSocket socket = sslContext.getServerSocketFactory().createServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(InetAddress.getByAddress(InetAddress.getByName(HOST).getAddress()), PORT));
        return new GamebaseGateway(socket);
    }

    public App registerApp(String appId) {
        App app = new App();
        mApps.put(appId, app);
        return app;
    }

    public App app(String appId) {
        return mApps.get(appId);
    }

    /** Requests received so far, in order. */
    public List<JSONObject> requests() {
        return Collections.unmodifiableList(new ArrayList<>(mRequests));
    }

    public int heartbeats(String userId) {
        AtomicInteger count = mHeartbeats.get(userId);
        return count == null ? 0 : count.get();
    }

    /** Bans the member: its logins are refused with the message, until unbanned (null). */
    public void ban(String userId, String message) {
        mMembers.get(userId).banMessage = message;
    }

    /** What setGameUserData / traceLevelUp stored for the member. */
    public Map<String, Object> gameData(String userId) {
        Member member = mMembers.get(userId);
        return member == null ? null : new LinkedHashMap<>(member.gameData);
    }

    /** Sends a server push message ({"serverPush":{type,data}}) over every open connection. */
    public void push(String type, String data) throws IOException {
        String text;
        try {
            text = new JSONObject().put("serverPush", new JSONObject().put("type", type).put("data", data)).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        for (Socket socket : mConnections) {
            writeFrame(socket.getOutputStream(), 0x1, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The WebSocket connections open now. */
    public int connections() {
        return mConnections.size();
    }

    public boolean isMember(String userId) {
        return mMembers.containsKey(userId);
    }

    public boolean hasToken(String accessToken) {
        return accessToken != null && mTokens.containsKey(accessToken);
    }

    /** Closes the listening socket (the port is free when this returns) and every connection. */
    public void close() {
        try {
            mServerSocket.close();
            mAcceptor.join(5000);   // the socket is released once the blocked accept() has returned
        } catch (IOException ignored) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Socket socket : mConnections) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- WebSocket transport ----

    private void acceptLoop() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                mConnections.add(socket);
                Thread thread = new Thread(() -> serve(socket), "gamebase-gateway-conn");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            if (!handshake(in, out)) {
                return;
            }
            while (true) {
                int b0 = in.read();
                int b1 = in.read();
                if (b0 < 0 || b1 < 0) {
                    return;
                }
                int opcode = b0 & 0x0F;
                long length = b1 & 0x7F;
                if (length == 126) {
                    length = (in.read() << 8) | in.read();
                } else if (length == 127) {
                    length = 0;
                    for (int i = 0; i < 8; i++) {
                        length = (length << 8) | in.read();
                    }
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    readFully(in, mask);
                }
                byte[] payload = new byte[(int) length];
                readFully(in, payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 0x8) {            // close: echo it and end
                    writeFrame(out, 0x8, payload);
                    return;
                } else if (opcode == 0x9) {     // ping
                    writeFrame(out, 0xA, payload);
                } else if (opcode == 0x1) {     // text
                    String reply = handle(new String(payload, StandardCharsets.UTF_8));
                    writeFrame(out, 0x1, reply.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            mConnections.remove(socket);
        }
    }

    private static boolean handshake(InputStream in, OutputStream out) throws IOException {
        String key = null;
        String requestLine = null;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            if (requestLine == null) {
                requestLine = line;
            }
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                key = line.substring(colon + 1).trim();
            }
        }
        if (key == null || requestLine == null || !requestLine.startsWith("GET /lh")) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return false;
        }
        String accept;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            accept = Base64.getEncoder().encodeToString(
                    sha1.digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        return true;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return (c < 0 && line.size() == 0) ? null : line.toString("US-ASCII");
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int off = 0;
        while (off < buffer.length) {
            int n = in.read(buffer, off, buffer.length - off);
            if (n < 0) {
                throw new IOException("closed");
            }
            off += n;
        }
    }

    private static synchronized void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else if (payload.length < 65536) {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length & 0xFF);
        } else {
            frame.write(127);
            for (int i = 7; i >= 0; i--) {
                frame.write((int) ((long) payload.length >> (8 * i)) & 0xFF);
            }
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }

    // ---- the APIs ----

    /** Answers one request text with one response text. */
    String handle(String text) {
        String transactionId = null;
        try {
            JSONObject request = new JSONObject(text);
            mRequests.add(request);
            JSONObject headers = request.optJSONObject("headers");
            transactionId = headers == null ? null : headers.optString("X-TCGB-Transaction-Id", null);
            JSONObject reply = dispatch(request,
                    headers == null ? new JSONObject() : headers,
                    request.optJSONObject("parameters") == null ? new JSONObject() : request.optJSONObject("parameters"),
                    request.isNull("payload") ? new JSONObject() : new JSONObject(request.getString("payload")));
            return withHeader(reply, true, 0, "SUCCESS", transactionId).toString();
        } catch (Failure f) {
            return withHeader(f.body, false, f.code, f.getMessage(), transactionId).toString();
        } catch (JSONException e) {
            return withHeader(new JSONObject(), false, JSON_PARSING_ERROR, "JSON parsing error: " + e.getMessage(), transactionId).toString();
        }
    }

    private static final class Failure extends RuntimeException {
        final int code;
        final JSONObject body;

        Failure(int code, String message) {
            this(code, message, new JSONObject());
        }

        Failure(int code, String message, JSONObject body) {
            super(message);
            this.code = code;
            this.body = body;
        }
    }

    private static JSONObject withHeader(JSONObject reply, boolean success, int code, String message, String transactionId) {
        try {
            JSONObject header = new JSONObject();
            header.put("isSuccessful", success);
            header.put("resultCode", code);
            header.put("resultMessage", message);
            header.put("transactionId", transactionId == null ? JSONObject.NULL : transactionId);
            reply.put("header", header);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private JSONObject dispatch(JSONObject request, JSONObject headers, JSONObject params, JSONObject payload) throws JSONException {
        String api = request.optString("productId") + "/" + request.optString("apiId");
        String appId = request.optString("appId");
        switch (api) {
            case "launching/getLaunching":
            case "launching/getLaunchingStatus":
                return launching(appId, params);
            case "gateway/idPLogin":
                return idPLogin(appId, payload);
            case "gateway/tokenLogin":
                return tokenLogin(payload);
            case "gateway/addMapping":
                return addMapping(appId, headers, params, payload);
            case "gateway/removeMapping":
                return removeMapping(headers, params);
            case "gateway/logout":
                return logout(params);
            case "gateway/withdraw":
                return withdraw(headers, params);
            case "presence/heartbeat":
                return heartbeat(headers, payload);
            case "gateway/issueTransferAccount":
            case "gateway/queryTransferAccount":
            case "gateway/renewTransferAccount":
                return transferAccount(request.optString("apiId"), headers, params, payload);
            case "gateway/transferAccountWithIdPLogin":
                return transferAccountWithIdPLogin(appId, payload);
            case "gateway/setGameUserData":
            case "gateway/traceLevelUp":
                return analytics(request.optString("apiId"), headers, params, payload);
            default:
                throw new Failure(NO_SUCH_REQUEST_API, "No such request API: " + api);
        }
    }

    private App requireApp(String appId) {
        App app = mApps.get(appId);
        if (app == null) {
            throw new Failure(LAUNCHING_UNREGISTERED_APP, "Unregistered app: " + appId);
        }
        return app;
    }

    private JSONObject launching(String appId, JSONObject params) throws JSONException {
        App app = requireApp(appId);
        JSONObject idP = new JSONObject();
        for (Map.Entry<String, String> entry : app.idPClientIds.entrySet()) {
            idP.put(entry.getKey(), new JSONObject().put("clientId", entry.getValue()));
            String[] secret = app.idPSecrets.get(entry.getKey());
            if (secret != null) {
                idP.getJSONObject(entry.getKey()).put("clientSecret", secret[0]).putOpt("additional", secret[1]);
            }
        }
        JSONArray tcIap = new JSONArray().put(new JSONObject()
                .put("name", "Google Play").put("storeCode", "GG").put("id", String.valueOf(Math.abs(appId.hashCode()))));
        for (Map.Entry<String, String> entry : app.iapIds.entrySet()) {
            tcIap.put(new JSONObject().put("name", entry.getKey()).put("storeCode", entry.getKey()).put("id", entry.getValue()));
        }
        JSONObject launching = new JSONObject()
                .put("status", new JSONObject().put("code", app.statusCode).put("message", app.statusMessage))
                .put("app", new JSONObject()
                        .put("typeCode", app.typeCode)
                        .put("relatedUrls", new JSONObject().put("csUrl", "https://cs.pridalio.example/" + appId))
                        .put("idP", idP)
                        .put("install", new JSONObject().put("url", "market://details?id=" + appId)))
                .put("maintenance", new JSONObject()
                        .put("typeCode", app.statusCode == 303 || app.statusCode == 304 ? "MAINTENANCE" : JSONObject.NULL)
                        .put("message", app.statusMessage));
        if (app.noticeMessage != null && params.optLong("lastCheckedNoticeTime", 0) < app.noticeTime) {
            launching.put("notice", new JSONObject()
                    .put("title", app.noticeTitle).put("message", app.noticeMessage)
                    .put("url", app.noticeUrl == null ? JSONObject.NULL : app.noticeUrl));
        }
        return new JSONObject()
                .put("launching", launching)
                .put("tcProduct", new JSONObject()
                        .put("gamebase", new JSONObject().put("appKey", appId + "-gamebase"))
                        .put("push", new JSONObject().put("appKey", appId + "-push"))
                        .put("iap", new JSONObject().put("appKey", appId + "-iap")))
                .put("tcIap", tcIap);
    }

    /**
     * The IdP's own identity of the user: the account that the IdP's stand-in issued the credential
     * for (Facebook's token, Google's server auth code, PAYCO's token); for other IdPs the credential.
     */
    private static String identity(JSONObject idPInfo) {
        String idPCode = idPInfo.optString("idPCode", "");
        String credential = idPInfo.optString("accessToken", idPInfo.optString("authorizationCode", ""));
        switch (idPCode) {
            case "facebook":
                credential = FacebookAccounts.userIdOf(credential);
                break;
            case "google":
                credential = GoogleAccounts.redeem(credential, idPInfo.optString("clientId"));
                break;
            case "payco":
                credential = PaycoServer.memberIdOf(credential);
                break;
        }
        if (idPCode.isEmpty() || credential == null || credential.isEmpty()) {
            throw new Failure(MEMBER_INVALID_AUTH, "No IdP credential, or one that the IdP does not know");
        }
        return idPCode + "/" + credential;
    }

    private void checkClientId(String appId, JSONObject idPInfo) {
        App app = requireApp(appId);
        String clientId = app.idPClientIds.get(idPInfo.optString("idPCode"));
        if (clientId == null || !clientId.equals(idPInfo.optString("clientId"))) {
            throw new Failure(LAUNCHING_NOT_EXIST_CLIENT_ID, "Unknown IdP client: " + idPInfo.optString("idPCode"));
        }
    }

    private JSONObject idPLogin(String appId, JSONObject payload) throws JSONException {
        JSONObject idPInfo = payload.getJSONObject("idPInfo");
        checkClientId(appId, idPInfo);
        String identity = identity(idPInfo);
        Member member;
        synchronized (this) {
            String userId = mIdentities.get(identity);
            if (userId == null) {
                userId = "GB" + String.format("%08d", mUserSeq.incrementAndGet()) + "-" + appId;
                member = new Member(userId, appId);
                member.mappings.put(idPInfo.getString("idPCode"), identity);
                mMembers.put(userId, member);
                mIdentities.put(identity, userId);
            } else {
                member = mMembers.get(userId);
            }
        }
        checkNotBanned(member);
        return memberAndToken(member, issueToken(member));
    }

    private JSONObject tokenLogin(JSONObject payload) throws JSONException {
        JSONObject tokenInfo = payload.getJSONObject("tokenInfo");
        String token = tokenInfo.optString("accessToken");
        String userId = mTokens.get(token);
        Member member = userId == null ? null : mMembers.get(userId);
        if (member == null || !member.mappings.containsKey(tokenInfo.optString("idPCode"))) {
            throw new Failure(MEMBER_INVALID_AUTH, "Invalid token");
        }
        checkNotBanned(member);
        member.lastLoginDate = System.currentTimeMillis();
        return memberAndToken(member, token);
    }

    /** The member that the header's access token belongs to, which must be the given user. */
    private Member authenticated(JSONObject headers, String userId) {
        String token = headers.optString("X-TCGB-Access-Token", null);
        String owner = token == null ? null : mTokens.get(token);
        if (owner == null) {
            throw new Failure(NOT_AUTHENTICATED, "Not authenticated");
        }
        if (!owner.equals(userId)) {
            throw new Failure(MEMBER_USER_ID_MISS_MATCH, "User id mismatch");
        }
        Member member = mMembers.get(owner);
        if (member == null) {
            throw new Failure(MEMBER_ALREADY_WITHDRAWN, "Withdrawn member");
        }
        return member;
    }

    private JSONObject addMapping(String appId, JSONObject headers, JSONObject params, JSONObject payload) throws JSONException {
        Member member = authenticated(headers, params.optString("userId"));
        JSONObject idPInfo = payload.getJSONObject("idPInfo");
        checkClientId(appId, idPInfo);
        String identity = identity(idPInfo);
        String idPCode = idPInfo.getString("idPCode");
        synchronized (this) {
            String owner = mIdentities.get(identity);
            if (owner != null && !owner.equals(member.userId)) {
                String key = UUID.nameUUIDFromBytes((identity + "->" + member.userId).getBytes(StandardCharsets.UTF_8)).toString();
                if (!params.optBoolean("forcing") || !key.equals(params.optString("forcingMappingKey"))) {
                    throw new Failure(MEMBER_ALREADY_MAPPED_MEMBER, "Already mapped to other member (forcingMappingKey: " + key + ")");
                }
                Member previous = mMembers.get(owner);      // forced: the IdP moves to this member
                if (previous != null) {
                    previous.mappings.values().remove(identity);
                }
            }
            if (member.mappings.containsKey(idPCode)) {
                throw new Failure(MEMBER_ALREADY_MAPPED_IDP, "Already has " + idPCode);
            }
            member.mappings.put(idPCode, identity);
            mIdentities.put(identity, member.userId);
        }
        return memberAndToken(member, headers.getString("X-TCGB-Access-Token"));
    }

    private JSONObject removeMapping(JSONObject headers, JSONObject params) throws JSONException {
        Member member = authenticated(headers, params.optString("userId"));
        String idPCode = params.optString("idPCode");
        synchronized (this) {
            String identity = member.mappings.get(idPCode);
            if (identity == null) {
                throw new Failure(MEMBER_INVALID_AUTH, "Not mapped: " + idPCode);
            }
            if (member.mappings.size() == 1) {
                throw new Failure(MEMBER_LAST_MAPPED_IDP, "Last mapped IdP");
            }
            member.mappings.remove(idPCode);
            mIdentities.remove(identity);
        }
        return memberAndToken(member, headers.getString("X-TCGB-Access-Token"));
    }

    private JSONObject logout(JSONObject params) {
        String token = params.optString("accessToken");
        String owner = mTokens.get(token);
        if (owner == null || !owner.equals(params.optString("userId"))) {
            throw new Failure(NOT_AUTHENTICATED, "Not authenticated");
        }
        mTokens.remove(token);
        return new JSONObject();
    }

    private JSONObject withdraw(JSONObject headers, JSONObject params) {
        Member member = authenticated(headers, params.optString("userId"));
        synchronized (this) {
            mMembers.remove(member.userId);
            mIdentities.values().removeIf(member.userId::equals);
            mTokens.values().removeIf(member.userId::equals);
        }
        return new JSONObject();
    }

    private JSONObject heartbeat(JSONObject headers, JSONObject payload) {
        Member member = authenticated(headers, payload.optString("userId"));
        mHeartbeats.computeIfAbsent(member.userId, k -> new AtomicInteger()).incrementAndGet();
        return new JSONObject();
    }

    private void checkNotBanned(Member member) throws JSONException {
        if (member.banMessage != null) {
            throw new Failure(MEMBER_INVALID_MEMBER, "Banned member", new JSONObject().put("ban", new JSONObject()
                    .put("userId", member.userId).put("banType", "TEMPORARY").put("message", member.banMessage)
                    .put("beginDate", System.currentTimeMillis()).put("endDate", System.currentTimeMillis() + 86_400_000L)));
        }
    }

    private JSONObject transferAccount(String apiId, JSONObject headers, JSONObject params, JSONObject payload) throws JSONException {
        Member member = authenticated(headers, params.optString("userId"));
        boolean withPassword = true;
        synchronized (this) {
            if (apiId.equals("issueTransferAccount")) {
                if (member.transferId == null) {
                    member.transferId = newTransferId();
                    member.transferPassword = newPassword();
                }
            } else if (member.transferId == null) {
                throw new Failure(MEMBER_INVALID_AUTH, "No transfer account");
            } else if (apiId.equals("queryTransferAccount")) {
                withPassword = false;
            } else {        // renewTransferAccount
                boolean manual = "MANUAL".equals(payload.optString("renewalModeType"));
                boolean idToo = "ID_PASSWORD".equals(payload.optString("renewalTargetType"));
                if (idToo) {
                    member.transferId = manual ? payload.optString("accountId") : newTransferId();
                }
                member.transferPassword = manual ? payload.optString("accountPassword") : newPassword();
            }
        }
        return new JSONObject()
                .put("account", new JSONObject().put("id", member.transferId)
                        .put("password", withPassword ? member.transferPassword : JSONObject.NULL))
                .put("condition", new JSONObject().put("transferAccountType", "GUEST")
                        .put("expirationDate", member.regDate + 365L * 86_400_000L));
    }

    private String newTransferId() {
        return "T" + String.format("%08d", mUserSeq.incrementAndGet());
    }

    private static String newPassword() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    private JSONObject transferAccountWithIdPLogin(String appId, JSONObject payload) throws JSONException {
        JSONObject idPInfo = payload.getJSONObject("idPInfo");
        checkClientId(appId, idPInfo);
        String identity = identity(idPInfo);
        Member target = null;
        synchronized (this) {
            for (Member member : mMembers.values()) {
                if (member.transferId != null && member.transferId.equals(payload.optString("accountId"))
                        && member.transferPassword.equals(payload.optString("accountPassword"))) {
                    target = member;
                }
            }
            if (target == null) {
                throw new Failure(MEMBER_INVALID_AUTH, "Unknown transfer account or wrong password");
            }
            String owner = mIdentities.get(identity);    // this device's IdP account moves to the target
            Member previous = owner == null ? null : mMembers.get(owner);
            if (previous != null && previous != target) {
                previous.mappings.values().remove(identity);
            }
            target.mappings.put(idPInfo.getString("idPCode"), identity);
            mIdentities.put(identity, target.userId);
        }
        checkNotBanned(target);
        return memberAndToken(target, issueToken(target));
    }

    private JSONObject analytics(String apiId, JSONObject headers, JSONObject params, JSONObject payload) throws JSONException {
        Member member = authenticated(headers, params.optString("userId"));
        java.util.Iterator<String> keys = payload.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            member.gameData.put(apiId + "." + key, payload.get(key));
        }
        return new JSONObject();
    }

    private String issueToken(Member member) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, member.userId);
        member.lastLoginDate = System.currentTimeMillis();
        return token;
    }

    private JSONObject memberAndToken(Member member, String token) throws JSONException {
        JSONArray authList = new JSONArray();
        for (Map.Entry<String, String> mapping : member.mappings.entrySet()) {
            authList.put(new JSONObject()
                    .put("idPCode", mapping.getKey())
                    .put("userId", UUID.nameUUIDFromBytes(mapping.getValue().getBytes(StandardCharsets.UTF_8)).toString()));
        }
        return new JSONObject()
                .put("member", new JSONObject()
                        .put("userId", member.userId)
                        .put("valid", "Y")
                        .put("appId", member.appId)
                        .put("regDate", member.regDate)
                        .put("lastLoginDate", member.lastLoginDate)
                        .put("authList", authList))
                .put("token", new JSONObject().put("accessToken", token));
    }
}
