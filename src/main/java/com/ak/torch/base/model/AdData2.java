package com.ak.torch.base.model;

import org.json.JSONObject;

/**
 * One ad as the ad source answered it, with where it came from (no meta for an ad read back
 * from storage).
 */
public class AdData2 {

    private final JSONObject json;
    private final AdMeta meta;
    private final AdInfo adInfo;

    public AdData2(JSONObject json, AdMeta meta) {
        this.json = json;
        this.meta = meta;
        this.adInfo = new AdInfo(json);
    }

    public final JSONObject getJson() {
        return json;
    }

    public final AdMeta getMeta() {
        return meta;
    }

    public final AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * The ad source's own details of the ad; none for a plain ad.
     */
    public Object getDetail() {
        return null;
    }
}
