/*
 * Holds one ad slot read from JSON. The constructor throws JSONException for a null or empty
 * object, an empty pl_spaceid, or a pl_id not above zero. adCount and tag are not read from the
 * JSON; AdConfig sets them afterwards.
 */
package com.ak.torch.ad.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdSlotConfig {
    private int plId;
    private String spaceId;
    private JSONObject json;
    private int proportion;
    private int adCount;
    private String tag;
    private String pkg;
    private int priority;

    public AdSlotConfig(JSONObject jsonObject) throws JSONException {
        this.json = jsonObject;
        if (this.json == null || !this.json.keys().hasNext()) {
            throw new JSONException("广告位配置文件格式异常");
        }
        this.plId = this.json.optInt("pl_id");
        this.spaceId = this.json.optString("pl_spaceid");
        // optInt gives 0 for a missing pl_id, so a slot without one is rejected here.
        if (TextUtils.isEmpty(this.spaceId) || this.plId <= 0) {
            throw new JSONException("广告位配置文件格式异常");
        }
        this.priority = this.json.optInt("priority");
        this.proportion = this.json.optInt("proportion", 0);
        this.pkg = this.json.optString("pl_pkg");
    }

    public final int getAdCount() {
        return adCount;
    }

    public final void setAdCount(int i) {
        this.adCount = i;
    }

    public final int getPlId() {
        return this.plId;
    }

    public final String getSpaceId() {
        return this.spaceId;
    }

    /**
     * Negative proportions read as 0, so -5 gives 0; a missing value was already defaulted to 0.
     */
    public final int getProportion() {
        return this.proportion < 0 ? 0 : this.proportion;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void setTag(String str) {
        this.tag = str;
    }

    public final String getPkg() {
        return this.pkg;
    }
}
