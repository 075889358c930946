/*
 * Stand-in server route (not part of the app): the news server. /front/list answers a page of
 * the items in stubs/data/news.json after the item whose id is lastId (from the first one when
 * lastId is 0 or unknown, then by the page number num), each with its article URL; /detail/detailInfo
 * answers the article page of the item named by id.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

final class NewsRoute implements StandInServer.Route {

    static final int PAGE_SIZE = 10;

    @Override
    public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
        if (!host.equals("api.example") && !host.equals("news.example")) {
            return false;
        }
        try {
            JSONArray items = new JSONArray(StandInServer.data("news.json"));
            Map<String, String> query = StandInServer.query(exchange);
            if (path.equals("/front/list")) {
                int from = -1;
                for (int i = 0; i < items.length(); i++) {
                    if (String.valueOf(items.getJSONObject(i).getInt("id")).equals(query.get("lastId"))) {
                        from = i + 1;
                    }
                }
                if (from < 0) {
                    from = (Math.max(1, Integer.parseInt(query.getOrDefault("num", "1"))) - 1) * PAGE_SIZE;
                }
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(from + PAGE_SIZE, items.length()); i++) {
                    JSONObject item = items.getJSONObject(i);
                    item.put("detailPath", "http://" + host + "/detail/detailInfo?id=" + item.getInt("id"));
                    page.put(item);
                }
                StandInServer.reply(exchange, 200, "application/json;charset=utf-8", new JSONObject().put("news", page).toString());
                return true;
            }
            if (path.equals("/detail/detailInfo")) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (String.valueOf(item.getInt("id")).equals(query.get("id"))) {
                        StandInServer.reply(exchange, 200, "text/html;charset=utf-8",
                                "<html><body><h1>" + item.getString("title") + "</h1></body></html>");
                        return true;
                    }
                }
                StandInServer.reply(exchange, 404, "text/plain", "no such article");
                return true;
            }
            return false;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
