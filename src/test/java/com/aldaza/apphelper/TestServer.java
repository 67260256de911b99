/*
 * The server binds to an ephemeral loopback port and routes every path through one handler. The
 * handler counts the request, then answers with the registered body or a 404 page. serve fills the
 * path tables, url builds addresses from the bound port, and serveStubConfig uses both to point
 * the app's customer config at this server. waitFor drives Robolectric's main looper while a test
 * polls. The handler runs on the server's own thread while tests call serve and hits, and the
 * three maps are concurrent.
 */
package com.aldaza.apphelper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldaza.apphelper.customer.CustomerConfig;
import com.aldaza.apphelper.customer.CustomerConfigManager;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * A loopback HTTP server for tests: answers the paths it was given, 404 for the rest.
 */
public class TestServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * All three maps are keyed by the request path without its query, so /a?x=1 and /a share a
     * body and a hit count.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request is counted before the lookup, so requests that get a 404 are counted
            // too.
            hits.merge(path, 1, Integer::sum);
            byte[] body = bodies.get(path);
            if (body == null) {
                body = "<html><title>404</title></html>".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(404, body.length);
            } else {
                // Each serve call stores a path's body and type together, so a registered path
                // also has its type here.
                exchange.getResponseHeaders().set("Content-Type", types.get(path));
                // The length sent is the body's exact size. For an empty body, a length of 0 makes
                // HttpServer use chunked encoding, which still delivers an empty response.
                exchange.sendResponseHeaders(200, body.length);
            }
            // Closing the response body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * A later call for the same path replaces its body and type. The method returns this so calls
     * can be chained.
     */
    public TestServer serve(String path, String contentType, byte[] body) {
        bodies.put(path, body);
        types.put(path, contentType);
        return this;
    }

    public TestServer serve(String path, String contentType, String body) {
        return serve(path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** How many requests asked for path. */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public String url(String path) {
        // Passing "" gives the base address with no trailing slash, which serveStubConfig uses to
        // rewrite links.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Serves stubs/config.json, with its links pointed at this server, and points the customer
     * config's configUrl and cloudStorage (/share/) here.
     */
    public TestServer serveStubConfig() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/config.json")), StandardCharsets.UTF_8);
        // Every occurrence of the fixed loopback base in the stub file is rewritten to this
        // server's base, because the bound port differs on each run.
        serve("/config.json", "application/json", json.replace("http://127.0.0.1:8765", url("")));
        CustomerConfig config = CustomerConfigManager.load(RuntimeEnvironment.getApplication());
        config.configUrl = url("/config.json");
        config.cloudStorage = url("/share/");
        return this;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at most; returns whether it held.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with a 50 ms sleep cap the wait at about 10 s. The condition is checked right
        // after each idle, so one that already holds returns before any sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
