/*
 * Stands in for the release server: serves the release info of one APK file as JSON, and the
 * file's bytes. Start: java stubs/ReleaseServer.java <apk> <packageName> <versionCode> <versionName> [port]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

public final class ReleaseServer {
    public static final int PORT = 47311;

    /** Serves the info at /release.json and the file at /release.apk; the file is read anew for each download. */
    public static HttpServer start(int port, Path apk, String packageName, long versionCode, String versionName)
            throws Exception {
        String base = "http://localhost:" + port;
        String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk)));
        byte[] info = String.format("{\"packageName\": \"%s\", \"versionCode\": %d, \"versionName\": \"%s\", "
                + "\"url\": \"%s/release.apk\", \"sha256\": \"%s\"}", packageName, versionCode, versionName, base, sha256)
                .getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/release.json", exchange -> send(exchange, info));
        server.createContext("/release.apk", exchange -> send(exchange, Files.readAllBytes(apk)));
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 4 ? Integer.parseInt(args[4]) : PORT;
        start(port, Path.of(args[0]), args[1], Long.parseLong(args[2]), args[3]);
        System.out.println("Release server on " + "http://localhost:" + port + "/release.json");
    }
}
