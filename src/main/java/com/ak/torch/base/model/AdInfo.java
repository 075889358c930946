package com.ak.torch.base.model;

import com.ak.base.hash.HashUtils;

import org.json.JSONObject;

/**
 * What the client reads of one ad: its key, its material and its dates.
 */
public final class AdInfo {

    private final JSONObject json;
    private final AdMaterial material;

    AdInfo(JSONObject json) {
        this.json = json;
        this.material = new AdMaterial(json);
    }

    /**
     * The ad's key, the same for the same ad answered again or read back from storage.
     */
    public final String getKey() {
        return HashUtils.hash(json.toString());
    }

    /**
     * The only day (yyyy-MM-dd) the ad may show; empty for any day.
     */
    public final String getValidDate() {
        return json.optString("valid_date", "");
    }

    public final String getExtra() {
        return json.optString("ext_text", "");
    }

    /**
     * The ad's material: as answered, or with the files already fetched in place of their
     * addresses.
     */
    public final JSONObject toJson(boolean original) {
        return material.getJson(original);
    }
}
