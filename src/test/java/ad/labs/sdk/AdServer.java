/*
 * Serves as a local fake ad network for tests: one handler on a free loopback port answers every
 * path, and only requests under /show/ are recorded and answered with the scripted body and
 * status. Construction publishes the server's base URL as a system property, and close removes it
 * again. Tests set response and status before triggering a request, then read requests afterwards.
 */
package ad.labs.sdk;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tests' own ad server on 127.0.0.1, which the adlabs.server setting points the SDK at: it answers each
 * banner request with the response and status a test wrote and keeps the requests; images are the app's icon.
 */
public class AdServer implements Closeable {
    /**
     * Each entry is the request URI, a space, then the UTF-8 body; the server's thread appends
     * while the test thread reads, hence the copy-on-write list and the volatile fields.
     */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    public volatile String response = "{}";
    public volatile int status = 200;
    private final HttpServer server;

    public AdServer() throws IOException {
        // The path is relative, so tests must run with the module root as working directory.
        final byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        // Port 0 lets the OS choose a free port; url reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = image;
            int code = 200;
            if (exchange.getRequestURI().getPath().startsWith("/show/")) {
                requests.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = response.getBytes(StandardCharsets.UTF_8);
                code = status;
            }
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("adlabs.server", url(""));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A banner of the given type whose click opens /click. */
    public String banner(String type, int confirm) {
        return "{\"type\":\"" + type + "\",\"url\":\"" + url("/click") + "\",\"image\":\"" + url("/banner.png")
                + "\",\"text\":\"Fast files\",\"confirm\":" + confirm + "}";
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("adlabs.server");
    }
}
