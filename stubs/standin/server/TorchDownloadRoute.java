/*
 * Stand-in server route (not part of the app): the torch client's app downloads, at
 * apk.adserver.example/app.apk. It serves stubs/data/dsp_app.apk slowly (20 pieces, 60 ms apart)
 * so a download can be paused on its way, and from the asked byte on for a "Range: bytes=N-"
 * request (206). Any other path there is 404.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

final class TorchDownloadRoute implements StandInServer.Route {

    private static final int PIECES = 20;

    @Override
    public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
        if (!host.equals("apk.adserver.example")) {
            return false;
        }
        if (!path.equals("/app.apk")) {
            StandInServer.reply(exchange, 404, "text/plain", "no such app");
            return true;
        }
        byte[] apk = Files.readAllBytes(new File(System.getProperty("stubs.data", "stubs/data"), "dsp_app.apk").toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        byte[] body = Arrays.copyOfRange(apk, from, apk.length);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(range == null ? 200 : 206, body.length);
        int piece = (apk.length + PIECES - 1) / PIECES;
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < body.length; i += piece) {
                out.write(body, i, Math.min(piece, body.length - i));
                out.flush();
                Thread.sleep(60);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }
}
