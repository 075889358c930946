/*
 * Stand-in server route (not part of the app): the torch client's ad server, the hosts its ad
 * request names (show-m and, for test ads, test-m). It answers the posted request plainly,
 * unencrypted: errno "0" and the request's ad spaces. Each answer is kept in RECEIVED.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TorchAdRoute implements StandInServer.Route {

    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private static final Pattern SPACES = Pattern.compile("\"spaces\":\\[[^\\]]*\\]");

    @Override
    public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
        if (!host.matches("(show|test)-m\\.adserver\\.example") || !path.equals("/adsdk")) {
            return false;
        }
        Matcher spaces = SPACES.matcher(new String(StandInServer.body(exchange), StandardCharsets.UTF_8));
        String answer = "{\"errno\":\"0\"" + (spaces.find() ? "," + spaces.group() : "") + "}";
        RECEIVED.add(answer);
        StandInServer.reply(exchange, 200, "application/json", answer);
        return true;
    }
}
