/*
 * Stand-in server route (not part of the app): the ad networks the DSP engine asks for ads, at the
 * hosts stubs/data/dsp_config.json gives them, each answering one ad built from the request in the
 * format that network's response entity in the engine reads: ad360.example (360), adview.example
 * (AdView), baidu.example (Baidu; its /download link with down_complete=0 is the APK stubs/data/dsp_app.apk),
 * huzhong.example (HuZhong), kdxf.example (KDXF), sougou.example (SouGou), qiji.example (QiJi) and
 * ssp.example (SSP, a zipped data/checkSum post answered zipped). Images are on img.example (the
 * image route), landing pages on landing.example and tracking and event links on track.example.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DspAdNetworkRoute implements StandInServer.Route {

    @Override
    public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        String body = new String(StandInServer.body(exchange), StandardCharsets.UTF_8);
        String ad;
        switch (host) {
            case "ad360.example": {
                String slot = field(body, "adspace_id");
                ad = "{\"bid\":\"" + field(body, "bid") + "\",\"ads\":[{\"adspace_id\":\"" + slot + "\",\"creative\":[{"
                        + "\"banner_id\":1,\"interaction_type\":\"BROWSE\",\"open_type\":\"INNER\","
                        + "\"interaction_object\":{\"url\":\"http://landing.example/360/" + slot + "\"},"
                        + "\"adm_type\":\"0\",\"adm\":{\"native\":{\"img\":{\"url\":\"http://img.example/360/" + slot
                        + ".png\",\"width\":640,\"height\":360},\"title\":{\"text\":\"360 ad " + slot + "\"},"
                        + "\"desc\":\"An ad of slot " + slot + "\"}},"
                        + "\"event_track\":[{\"event_type\":\"SHOW\",\"notify_url\":[\"http://track.example/360/show\"]},"
                        + "{\"event_type\":\"CLICK\",\"notify_url\":[\"http://track.example/360/click\"]}]}]}]}";
                break;
            }
            case "adview.example": {
                // pt: 0 banner, 1 interstitial, 4 splash, anything else native.
                String pt = query.getOrDefault("pt", "6");
                String slot = query.getOrDefault("posId", query.get("appid"));
                String image = "http://img.example/adview/" + slot + ".png";
                String at = "0".equals(pt) ? "0" : "1".equals(pt) ? "3" : "4".equals(pt) ? "5" : "8";
                ad = "{\"res\":1,\"mg\":\"ok\",\"ad\":[{\"posId\":\"" + slot + "\",\"act\":1,\"at\":" + at
                        + ",\"ati\":\"AdView ad " + slot + "\",\"ate\":\"An ad of pt " + pt + "\",\"api\":[\"" + image + "\"],"
                        + "\"native\":{\"title\":\"AdView ad " + slot + "\",\"desc\":\"A native ad\",\"images\":[{\"url\":\""
                        + image + "\",\"w\":640,\"h\":360}]},"
                        + "\"al\":\"http://landing.example/adview/" + slot + "\",\"ec\":[\"http://track.example/adview/click\"]}]}";
                break;
            }
            case "baidu.example": {
                if ("/download".equals(path) && !"0".equals(query.get("down_complete"))) {
                    // The download and install reports (down_complete 1 and 2).
                    StandInServer.reply(exchange, 200, "text/plain", "ok");
                    return true;
                }
                if ("/download".equals(path)) {
                    File apk = new File(System.getProperty("stubs.data", "stubs/data"), "dsp_app.apk");
                    StandInServer.reply(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
                    return true;
                }
                String key = query.getOrDefault("api_key", "");
                ad = "{\"count\":1,\"log_id\":\"" + query.getOrDefault("log_id", "") + "\",\"list\":[{\"app_key\":\"bd-" + key
                        + "\",\"app_name\":\"Baidu app " + key + "\",\"app_package\":\"com.example.dspapp\","
                        + "\"comment\":\"An app of ad_type " + query.get("ad_type") + "\","
                        + "\"banner\":\"http://img.example/baidu/banner.png\",\"screen1\":\"http://img.example/baidu/screen.png\","
                        + "\"app_icon\":\"http://img.example/baidu/icon.png\",\"download_url\":\"http://baidu.example/download?\"}]}";
                break;
            }
            case "huzhong.example": {
                String slot = query.getOrDefault("si", "");
                ad = "{\"ad\":[{\"aid\":\"hz-" + slot + "\",\"action\":1,\"mime\":\"png\",\"src\":\"http://img.example/huzhong/"
                        + slot + ".png\",\"title\":\"HuZhong ad " + slot + "\",\"desc\":\"An ad of slot " + slot + "\","
                        + "\"width\":640,\"height\":360,\"url\":\"http://landing.example/huzhong/" + slot + "\","
                        + "\"clk\":[\"http://track.example/huzhong/click\"]}]}";
                break;
            }
            case "kdxf.example": {
                String unit = field(body, "adunitid");
                ad = "{\"rc\":70200,\"info_en\":\"success\",\"matype\":\"meta\",\"sessionid\":\"kdxf-" + unit
                        + "\",\"batch_cnt\":1,\"batch_ma\":[{\"adtype\":\"redirect\",\"title\":\"KDXF ad " + unit + "\","
                        + "\"sub_title\":\"An ad of unit " + unit + "\",\"image\":\"http://img.example/kdxf/" + unit + ".png\","
                        + "\"w\":600,\"h\":500,\"landing_url\":\"http://landing.example/kdxf/" + unit + "\","
                        + "\"impr_url\":[\"http://track.example/kdxf/impr\"],\"click_url\":[\"http://track.example/kdxf/click\"]}]}";
                break;
            }
            case "sougou.example": {
                String requestId = query.getOrDefault("requestId", "");
                ad = "{\"code\":0,\"data\":{\"requestId\":\"" + requestId + "\",\"adList\":[{\"id\":1,\"type\":1,"
                        + "\"title\":\"SouGou ad\",\"summary\":\"An ad of request " + requestId + "\","
                        + "\"image1\":\"http://img.example/sougou/ad.png\",\"link\":\"http://landing.example/sougou\","
                        + "\"trackUrl\":\"http://track.example/sougou/show\"}]}}";
                break;
            }
            case "qiji.example": {
                String qijiId = field(body, "qiji_id");
                // The engine reads the title under "apkname " (with the space).
                ad = "{\"rows\":[{\"id\":\"qj-" + qijiId + "\",\"adtype\":2,\"apkname \":\"QiJi ad " + qijiId + "\","
                        + "\"message\":\"An ad of " + qijiId + "\",\"linkurl\":\"http://landing.example/qiji/" + qijiId + "\","
                        + "\"bimage\":\"http://img.example/qiji/b.png\",\"cimage\":\"http://img.example/qiji/c.png\","
                        + "\"iconurl\":\"http://img.example/qiji/icon.png\"}]}";
                break;
            }
            case "ssp.example": {
                String request = DspApiRoute.unzip(StandInServer.parseForm(body).getOrDefault("data", ""));
                String adType = field(request, "adType");
                String reply = "{\"data\":[{\"adid\":\"ssp-" + field(request, "configId") + "\",\"adType\":" + adType
                        + ",\"creativeType\":2,\"interactionType\":1,\"imgUrl\":[\"http://img.example/ssp/" + adType + ".png\"],"
                        + "\"width\":600,\"height\":500,\"title\":\"SSP ad\",\"description\":\"An ad of type " + adType + "\","
                        + "\"targetUrl\":\"http://landing.example/ssp\",\"tracking\":{\"SHOW\":[\"http://track.example/ssp/show\"]}}]}";
                StandInServer.reply(exchange, 200, "text/plain; charset=utf-8", DspApiRoute.zip(reply));
                return true;
            }
            case "landing.example":
                StandInServer.reply(exchange, 200, "text/html; charset=utf-8", "<html><body>Landing page " + path + "</body></html>");
                return true;
            case "track.example":
                StandInServer.reply(exchange, 200, "text/plain", "ok");
                return true;
            default:
                return false;
        }
        StandInServer.reply(exchange, 200, "application/json; charset=utf-8", ad);
        return true;
    }

    /** The first string or number value of a key in a JSON text. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }
}
