/*
 * Stand-in server route (not part of the app): the DSP engine's API host (dsp-beta.example, as
 * ZZHttpParameUtils.getFullHttpUrl builds it; also the alpha and release names) and the IP lookup
 * host config.example. Every call is a zipped data/checkSum form post answered zipped the same way:
 * getDspConfigOnline.do with the DSP config of stubs/data/dsp_config.json, domainConfig.do with the
 * caller's address, and the device info, SDK info, statistics and statistics confirm uploads with
 * {"status":"ok"}. A checksum that does not match the unzipped data is answered with an error.
 * Each unzipped request is kept in RECEIVED by path; while DOWN is set the host answers 503.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class DspApiRoute implements StandInServer.Route {

    /** The unzipped request bodies, by path. */
    public static final Map<String, List<String>> RECEIVED = new ConcurrentHashMap<>();

    /** While true the API host answers 503, as a server that is down. */
    public static volatile boolean DOWN;

    @Override
    public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
        boolean api = host.matches("dsp(-alpha|-beta)?\\.example") && path.startsWith("/ps/");
        boolean ipLookup = "config.example".equals(host) && "/domain/domainConfig.do".equals(path);
        if (!api && !ipLookup) {
            return false;
        }
        if (DOWN) {
            StandInServer.reply(exchange, 503, "text/plain", "down");
            return true;
        }
        Map<String, String> form = StandInServer.parseForm(
                new String(StandInServer.body(exchange), StandardCharsets.ISO_8859_1));
        String request = unzip(form.getOrDefault("data", ""));
        RECEIVED.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(request);
        CRC32 crc = new CRC32();
        crc.update(request.getBytes(StandardCharsets.UTF_8));
        String reply;
        if (!String.valueOf(crc.getValue()).equals(form.get("checkSum"))) {
            reply = "{\"status\":\"error\",\"msg\":\"bad checkSum\"}";
        } else if (ipLookup) {
            reply = "{\"status\":\"ok\",\"ip\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}";
        } else if ("/ps/getDspConfigOnline.do".equals(path)) {
            reply = StandInServer.data("dsp_config.json");
        } else {
            reply = "{\"status\":\"ok\"}";
        }
        StandInServer.reply(exchange, 200, "text/plain; charset=utf-8", zip(reply));
        return true;
    }

    /** The app zips into bytes held one per char of the text it sends. */
    static String unzip(String zipped) throws IOException {
        if (zipped.isEmpty()) {
            return "";
        }
        try (GZIPInputStream in = new GZIPInputStream(
                new ByteArrayInputStream(zipped.getBytes(StandardCharsets.ISO_8859_1)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The reply the same way: the zipped bytes one per char, that text sent as UTF-8. */
    static byte[] zip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.UTF_8);
    }
}
