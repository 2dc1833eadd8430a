// Stand-in: the network in front of the SDK's servers. An HTTP server on port 80 and an HTTPS server on
// port 443 of a loopback address, for the whole JVM; each area's server stand-in registers a handler for
// the host names that the SDK's URLs fix, and src/test/resources/hosts maps those names to this machine
// (the build writes it to target/hosts with this checkout's own loopback address; see build/stub-net.sh).
package com.pridalio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubHosts {

    /** The key store that the build makes with keytool (pom.xml); the test run trusts its certificate. */
    public static final String KEY_STORE = System.getProperty("pridalio.stubs.keystore", "target/stub-tls.p12");
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static final Map<String, HttpHandler> HTTP = new ConcurrentHashMap<>();
    private static final Map<String, HttpHandler> HTTPS = new ConcurrentHashMap<>();
    private static final Map<InetAddress, HttpServer> HTTP_SERVERS = new ConcurrentHashMap<>();
    private static final Map<InetAddress, HttpServer> HTTPS_SERVERS = new ConcurrentHashMap<>();
    private static SSLContext sslContext;

    private StubHosts() {
    }

    /** Serves http://host/... with the handler, on the address that the host name maps to. */
    public static synchronized void http(String host, HttpHandler handler) throws IOException {
        InetAddress address = InetAddress.getByAddress(InetAddress.getByName(host).getAddress());
        if (!HTTP_SERVERS.containsKey(address)) {
            HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 0);
            start(server, HTTP);
            HTTP_SERVERS.put(address, server);
        }
        HTTP.put(host.toLowerCase(Locale.US), handler);
    }

    /** Serves https://host/... with the handler, on the address that the host name maps to. */
    public static synchronized void https(String host, HttpHandler handler) throws IOException {
        InetAddress address = InetAddress.getByAddress(InetAddress.getByName(host).getAddress());
        if (!HTTPS_SERVERS.containsKey(address)) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            start(server, HTTPS);
            HTTPS_SERVERS.put(address, server);
        }
        HTTPS.put(host.toLowerCase(Locale.US), handler);
    }

    public static void remove(String host) {
        HTTP.remove(host.toLowerCase(Locale.US));
        HTTPS.remove(host.toLowerCase(Locale.US));
    }

    /** TLS with the stand-in certificate, for a server of an area's own on another port. */
    public static synchronized SSLContext sslContext() throws IOException {
        if (sslContext == null) {
            try (InputStream in = new FileInputStream(KEY_STORE)) {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(in, PASSWORD);
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, PASSWORD);
                SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
                context.init(keys.getKeyManagers(), null, null);
                initJsseWithoutConscrypt(context);
                sslContext = context;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return sslContext;
    }

    /**
     * The JDK's TLS classes set up their named groups once, with the EC parameters of the first provider.
     * Under Robolectric that is Conscrypt, which refuses the binary-field curves: set them up without it.
     */
    private static void initJsseWithoutConscrypt(SSLContext context) {
        Provider[] providers = Security.getProviders();
        int position = -1;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) {
                position = i + 1;
            }
        }
        if (position < 0) {
            context.createSSLEngine();
            return;
        }
        Provider conscrypt = providers[position - 1];
        Security.removeProvider(conscrypt.getName());
        try {
            context.createSSLEngine();
        } finally {
            Security.insertProviderAt(conscrypt, position);
        }
    }

    private static void start(HttpServer server, Map<String, HttpHandler> handlers) {
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-host");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", exchange -> dispatch(exchange, handlers));
        server.setExecutor(executor);
        server.start();
    }

    private static void dispatch(HttpExchange exchange, Map<String, HttpHandler> handlers) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
        HttpHandler handler = handlers.get(host);
        try {
            if (handler == null) {
                byte[] body = ("no stand-in for host " + host).getBytes("UTF-8");
                exchange.sendResponseHeaders(404, body.length);
                exchange.getResponseBody().write(body);
            } else {
                handler.handle(exchange);
            }
        } finally {
            exchange.close();
        }
    }
}
