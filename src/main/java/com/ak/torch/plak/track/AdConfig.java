package com.ak.torch.plak.track;

import com.ak.torch.base.model.AdAssetInfo;
import com.ak.torch.base.model.AdParams;
import com.ak.torch.base.model.ApkInfo;
import com.velraria.base.utils.JsonHelper;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The ad source's handling of one ad (its "config"): how a click is taken, and the third-party
 * links it is tracked with.
 */
public final class AdConfig {

    private final JSONObject json;
    private final ApkInfo apkInfo;
    private final AdParams adParams;

    public AdConfig(JSONObject json, ApkInfo apkInfo) {
        this.json = json != null ? json : new JSONObject();
        this.apkInfo = apkInfo;
        this.adParams = new AdParams(this.json);
    }

    /**
     * "0" when a click is handled at once, "203" when the click link must first answer the real
     * link.
     */
    public final String getActionType() {
        return json.optString("action_type");
    }

    /**
     * 0 and 1 are ads kept by key once clicked.
     */
    public final int getAdType() {
        return json.optInt("ad_type");
    }

    public final String getClickTrackData() {
        return json.optString("click_track");
    }

    public final AdParams getAdParams() {
        return adParams;
    }

    /**
     * Whether a show that counts as seen is tracked with flag 1.
     */
    public final boolean isExposureTracked() {
        return json.optBoolean("exposure_tracked");
    }

    public final String getDspId() {
        return json.optString("dsp_id");
    }

    public final boolean isVideoTrackEnabled() {
        return json.optBoolean("video_track");
    }

    /**
     * Takes the link a click answered as the ad's action link, with its details.
     */
    public final void setAssetInfo(AdAssetInfo info) {
        apkInfo.url = info.path;
        if (info.extras != null) {
            for (Iterator<String> keys = info.extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JsonHelper.put(apkInfo.extra, key, info.extras.opt(key));
            }
        }
    }

    /**
     * Tracks the landing page having loaded (event 93).
     */
    public final void onLandingPageLoaded() {
        new AdActionTracker(93, adParams, this).send();
    }
}
