// Base of the core SDK's server stand-ins (log collector, logger settings, launching, indicator
// collector): registers one handler for the real/alpha/beta hosts through StubHosts (HTTPS or
// HTTP), reads request bodies and writes JSON answers.
package com.pridalio.stubs.core;

import com.pridalio.stubs.StubHosts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

abstract class CoreStubServer implements HttpHandler {

    private final List<String> hosts = new ArrayList<>();

    /** Serves https://host/... for each host. */
    void registerHttps(String... names) {
        for (String host : names) {
            try {
                StubHosts.https(host, this);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot serve https://" + host, e);
            }
            hosts.add(host);
        }
    }

    /** Serves http://host/... for each host. */
    void registerHttp(String... names) {
        for (String host : names) {
            try {
                StubHosts.http(host, this);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot serve http://" + host, e);
            }
            hosts.add(host);
        }
    }

    /** Stops serving this stand-in's hosts. */
    public void stop() {
        for (String host : hosts) {
            StubHosts.remove(host);
        }
        hosts.clear();
    }

    @Override
    public final void handle(HttpExchange exchange) throws IOException {
        try {
            handleRequest(exchange, readBody(exchange));
        } catch (RuntimeException e) {
            respond(exchange, 500, "{\"error\":\"" + e + "\"}");
        } finally {
            exchange.close();
        }
    }

    abstract void handleRequest(HttpExchange exchange, String body) throws IOException;

    static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void respond(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
