/**
 * Stand-in for the quiz maker's update server at updates.example: a small HTTP server on this
 * machine (not the real server).
 */
package example.updates;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves a versions file for GET /app/quizmaster.xml on 127.0.0.1 at an ephemeral port. It also
 * answers proxy-form requests, so the app's fixed URL reaches it once useAsProxy has run.
 */
public class UpdateServer {
    private final HttpServer server;

    private UpdateServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts serving versionsXml, for example defaultVersions().
     */
    public static UpdateServer start(String versionsXml) throws IOException {
        final byte[] body = versionsXml.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/quizmaster.xml", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new UpdateServer(server);
    }

    /**
     * The versions file beside this class, quizmaster.xml.
     */
    public static String defaultVersions() throws IOException {
        try (InputStream in = UpdateServer.class.getResourceAsStream("quizmaster.xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Points this JVM's plain HTTP connections at this server (http.proxyHost, http.proxyPort).
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }
}
