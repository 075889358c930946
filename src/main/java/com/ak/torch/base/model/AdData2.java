package com.ak.torch.base.model;

import com.ak.torch.plak.track.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad as the ad source answered it, with where it came from (an ad read back from storage has
 * an empty meta).
 */
public class AdData2 {

	private final JSONObject json;
	private final AdMeta meta;
	private final AdInfo adInfo;
	private final AdConfig config;

	public AdData2(JSONObject json, AdMeta meta) {
		this.json = json;
		this.meta = meta != null ? meta : new AdMeta("", "", "", "", 0, 0, 0, 0);
		this.adInfo = new AdInfo(json, this.meta);
		this.config = new AdConfig(json.optJSONObject("config"), adInfo.getApkInfo());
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
	 * The ad source's tracking of the ad: its third-party links and how a click is handled.
	 */
	public final AdConfig getConfig() {
		return config;
	}

	/**
	 * A copy with its own JSON and meta, for storing; null when the JSON cannot be copied.
	 */
	public final AdData2 copy() {
		try {
			return new AdData2(new JSONObject(json.toString()), new AdMeta(meta.slotId, meta.adSpaceId,
					meta.displayConfigId, meta.requestId, meta.time, meta.order, meta.adIndex, meta.layoutType));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The ad source's own details of the ad; none for a plain ad.
	 */
	public Object getDetail() {
		return null;
	}
}
