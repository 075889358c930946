/*
 * Parses an ad configuration JSON object into a list of app-key settings and a map from ad-space
 * tag to its slot settings, both built once in the constructor. Slot parsing drops slots of
 * vendor-specific platform ids when the device brand differs, and slots that AdFilterManager
 * reports as filtered. Each kept slot is stamped with its space's adcount and tag. A missing or
 * empty "appkeys" or "adspaces" array makes construction fail, while a single bad space or slot is
 * skipped. getPosition reads the raw JSON again, so it still sees spaces that parsing dropped.
 */
package com.ak.torch.ad.config;

import com.ak.base.log.ErrorLogger;
import com.velraria.base.utils.DeviceInfo;
import com.ak.torch.core.filter.AdFilterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdConfig {
    private JSONObject config;
    private List<AppKeyConfig> appKeys;
    private HashMap<String, List<AdSlotConfig>> adSpaces;

    /**
     * A null object leaves both fields null. App keys are parsed first, so if they throw, ad
     * spaces are never parsed.
     */
    public AdConfig(JSONObject jSONObject) throws JSONException {
        this.config = jSONObject;
        if (this.config != null) {
            this.appKeys = parseAppKeys();
            this.adSpaces = parseAdSpaces();
        }
    }

    private List<AppKeyConfig> parseAppKeys() throws JSONException {
        JSONArray optJSONArray = this.config.optJSONArray("appkeys");
        List<AppKeyConfig> arrayList = new ArrayList<>();
        // Only an absent or zero-length array throws; an array holding only null or empty objects
        // yields an empty list.
        if (optJSONArray != null && optJSONArray.length() > 0) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                if (optJSONObject != null && optJSONObject.keys().hasNext()) {
                    arrayList.add(new AppKeyConfig(optJSONObject));
                }
            }
            return arrayList;
        }
        throw new JSONException("配置文件，appkeys缺失");
    }

    private HashMap<String, List<AdSlotConfig>> parseAdSpaces() throws JSONException {
        JSONArray optJSONArray = this.config.optJSONArray("adspaces");
        // isNull(0) is also true for an empty array. Only the first element is read, as an object
        // whose keys are the space tags.
        if (optJSONArray == null || optJSONArray.isNull(0)) {
            throw new JSONException("配置文件，adspaces缺失");
        }
        HashMap<String, List<AdSlotConfig>> hashMap = new HashMap<>();
        JSONObject optJSONObject = optJSONArray.optJSONObject(0);
        Iterator<String> keys = optJSONObject.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            try {
                // A space whose parseAdList throws is left out of the map, so a lookup of its tag
                // returns null.
                hashMap.put(next, parseAdList(next, optJSONObject.optJSONObject(next)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    private static List<AdSlotConfig> parseAdList(String str, JSONObject jSONObject) throws JSONException {
        if (jSONObject == null || !jSONObject.keys().hasNext()) {
            throw new JSONException("配置文件聚合广告位缺失");
        }
        // adcount falls back to -1 when absent and is copied to every kept slot of this space.
        int optInt = jSONObject.optInt("adcount", -1);
        JSONArray optJSONArray = jSONObject.optJSONArray("list");
        if (optJSONArray == null) {
            throw new JSONException("配置文件聚合广告位缺失");
        }
        List<AdSlotConfig> arrayList = new ArrayList<>();
        for (int i = 0; i < optJSONArray.length(); i++) {
            try {
                // A slot whose constructor throws is dropped without logging by the catch below.
                AdSlotConfig adSlotConfig = new AdSlotConfig(optJSONArray.optJSONObject(i));
                // vendor-specific platforms are kept only on devices of that vendor
                boolean keep = true;
                String deviceBrand = DeviceInfo.getBrand();
                // For example, a slot with pl_id 5 is kept on a device reporting "Xiaomi", but on
                // an "OPPO" device keep becomes false and "filter xiaomi:OPPO" is logged.
                switch (adSlotConfig.getPlId()) {
                    case 10:
                        keep = deviceBrand.equalsIgnoreCase("HUAWEI") || deviceBrand.equalsIgnoreCase("HONOR");
                        if (keep) {
                            break;
                        }
                        ErrorLogger.log("filter HUAWEI:" + deviceBrand);
                        break;
                    case 4:
                        keep = deviceBrand.equalsIgnoreCase("OPPO");
                        if (keep) {
                            break;
                        }
                        ErrorLogger.log("filter OPPO:" + deviceBrand);
                        break;
                    case 5:
                        keep = deviceBrand.equalsIgnoreCase("xiaomi");
                        if (keep) {
                            break;
                        }
                        ErrorLogger.log("filter xiaomi:" + deviceBrand);
                        break;
                    case 7:
                        keep = deviceBrand.equalsIgnoreCase("vivo");
                        if (keep) {
                            break;
                        }
                        ErrorLogger.log("filter vivo:" + deviceBrand);
                        break;
                    default:
                        break;
                }
                // The filter manager is consulted only for slots that passed the brand check, and
                // a true result drops the slot.
                if (keep && !AdFilterManager.getInstance().isFiltered("", adSlotConfig.getPlId(), str, -1)) {
                    adSlotConfig.setAdCount(optInt);
                    adSlotConfig.setTag(str);
                    arrayList.add(adSlotConfig);
                }
            } catch (JSONException e) {
            }
        }
        return arrayList;
    }

    public final List<AppKeyConfig> getAppKeys() {
        return this.appKeys;
    }

    public final HashMap<String, List<AdSlotConfig>> getAdSpaces() {
        return this.adSpaces;
    }

    /**
     * Returns the "position" string of the space whose key equals str exactly, or "0" when none
     * matches. Throws if adspaces is missing or empty, or if the matching space has no position.
     */
    public final String getPosition(String str) throws JSONException {
        JSONArray optJSONArray = this.config.optJSONArray("adspaces");
        if (optJSONArray == null || optJSONArray.length() == 0) {
            throw new JSONException("配置文件，adspaces缺失");
        }
        JSONObject optJSONObject = optJSONArray.optJSONObject(0);
        Iterator<String> keys = optJSONObject.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            if (next.equals(str)) {
                return optJSONObject.getJSONObject(next).getString("position");
            }
        }
        return "0";
    }
}
