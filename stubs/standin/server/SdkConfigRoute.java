/*
 * Stand-in server route (not part of the app): the ad SDK's slot config server. It takes the
 * zipped data/checkSum form post of getSdkOnlineMediaPkgConfig.do and answers, zipped the same way,
 * {"status":"ok","data":<stubs/data/sdk_config.json>}: a slot for every SDK id and ad type the
 * rotation can pick. A checksum that does not match the unzipped data is answered with an error.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;

final class SdkConfigRoute implements StandInServer.Route {

    @Override
    public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
        if (!"ia.adconfig.example".equals(host) || !"/ps/getSdkOnlineMediaPkgConfig.do".equals(path)) {
            return false;
        }
        Map<String, String> form = StandInServer.parseForm(
                new String(StandInServer.body(exchange), StandardCharsets.ISO_8859_1));
        String request = DspApiRoute.unzip(form.getOrDefault("data", ""));
        CRC32 crc = new CRC32();
        crc.update(request.getBytes(StandardCharsets.UTF_8));
        String reply = String.valueOf(crc.getValue()).equals(form.get("checkSum"))
                ? "{\"status\":\"ok\",\"data\":" + StandInServer.data("sdk_config.json") + "}"
                : "{\"status\":\"error\",\"msg\":\"bad checkSum\"}";
        StandInServer.reply(exchange, 200, "text/plain; charset=utf-8", DspApiRoute.zip(reply));
        return true;
    }
}
