/*
 * Stand-in server (not part of the app): one small HTTP server that plays every server the code
 * names. The code's fixed host names reach it as an HTTP proxy (the JVM's http.proxyHost and
 * http.proxyPort), so each request arrives with its full URL and is answered by the first Route
 * that takes it, from the request and from the data files in stubs/data.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One server the code names. */
    public interface Route {
        /** Answers the request and returns true, or returns false when it is not this route's. */
        boolean serve(String host, String path, HttpExchange exchange) throws IOException;
    }

    /** Every route, asked in this order. */
    private static final List<Route> ROUTES = Arrays.asList(
            new ImageRoute(),
            new SdkConfigRoute(),
            new TorchAdRoute(),
            new TorchDownloadRoute(),
            new DspApiRoute(),
            new DspAdNetworkRoute(),
            new NewsRoute()
    );

    private static HttpServer sServer;

    private StandInServer() {
    }

    /** Starts the server once on the JVM's http.proxyPort (or the given port) and returns the port. */
    public static synchronized int start() throws IOException {
        return start(Integer.getInteger("http.proxyPort", 18931));
    }

    public static synchronized int start(int port) throws IOException {
        if (sServer == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StandInServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            sServer = server;
        }
        return sServer.getAddress().getPort();
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestURI().getHost();
            if (host == null) {
                String header = exchange.getRequestHeaders().getFirst("Host");
                host = header == null ? "" : header.replaceFirst(":\\d+$", "");
            }
            String path = exchange.getRequestURI().getPath();
            for (Route route : ROUTES) {
                if (route.serve(host, path, exchange)) {
                    return;
                }
            }
            reply(exchange, 404, "text/plain", "no stand-in for " + host + path);
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The query parameters of the request, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        return parseForm(exchange.getRequestURI().getRawQuery());
    }

    /** Parses a=b&c=d, decoding each part. */
    public static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        reply(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A data file of stubs/data (the folder is the system property stubs.data, else stubs/data). */
    public static String data(String name) throws IOException {
        File dir = new File(System.getProperty("stubs.data", "stubs/data"));
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the server until the process ends: java standin.server.StandInServer [port]. */
    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("http.proxyPort", 18931));
        System.out.println("stand-in server on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
