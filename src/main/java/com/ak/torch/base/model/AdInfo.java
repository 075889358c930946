package com.ak.torch.base.model;

import android.text.TextUtils;

import com.ak.base.hash.HashUtils;
import com.velraria.base.utils.JsonHelper;

import org.json.JSONObject;

/**
 * What the client reads and reports of one ad: its key, its material and dates, where its click
 * leads, and the steps the user took with it (kept in its state, which goes with its reports).
 */
public final class AdInfo {

	/**
	 * A tracking link the ad source swaps in for the click's report when its type is 1.
	 */
	public static final class ReplaceInfo {
		public final int type;
		public final String tk;

		ReplaceInfo(JSONObject json) {
			type = json.optInt("type");
			tk = json.optString("tk");
		}
	}

	private final JSONObject json;
	private final AdMeta meta;
	private final AdMaterial material;
	private final String key;
	private final JSONObject action;
	private final ApkInfo apkInfo;
	private final JSONObject state = new JSONObject();

	AdInfo(JSONObject json, AdMeta meta) {
		this.json = json;
		this.meta = meta;
		this.material = new AdMaterial(json);
		this.key = HashUtils.hash(json.toString());
		JSONObject action = json.optJSONObject("action");
		this.action = action != null ? action : new JSONObject();
		this.apkInfo = new ApkInfo(this.action, key);
	}

	/**
	 * The ad's key, the same for the same ad answered again or read back from storage.
	 */
	public final String getKey() {
		return key;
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

	public final String getAdId() {
		return json.optString("ad_id");
	}

	public final String getAdSpaceId() {
		return meta.adSpaceId;
	}

	public final String getRequestId() {
		return meta.requestId;
	}

	public final String getSlotId() {
		return meta.slotId;
	}

	/**
	 * 0 opens the link in the client's landing page, 1 is an app to open or fetch, 2 downloads the
	 * app.
	 */
	public final int getLinkType() {
		return json.optInt("link_type");
	}

	public final String getDeepLink() {
		return json.optString("deep_link");
	}

	public final ApkInfo getApkInfo() {
		return apkInfo;
	}

	/**
	 * 1 when the action is an app the client downloads.
	 */
	public final int getActionType() {
		return action.optInt("type");
	}

	public final boolean isAutoOpen() {
		return action.optBoolean("auto_open");
	}

	public final boolean isAutoInstall() {
		return action.optBoolean("auto_install");
	}

	/**
	 * 1 when the host's ApkListener hears of this ad's download.
	 */
	public final int getCallbackType() {
		return action.optInt("callback_type");
	}

	/**
	 * 1 when the ad may be kept in the client's disk cache.
	 */
	public final int getCacheFlag() {
		return json.optInt("cache");
	}

	public final String getTkExtra() {
		return json.optString("tk_extra");
	}

	/**
	 * Whether the ad's show reports say if the user arrived at what the ad opened.
	 */
	public final boolean isArriveEnabled() {
		return json.optBoolean("arrive");
	}

	public final boolean hasComponent() {
		return !TextUtils.isEmpty(getComponentName());
	}

	/**
	 * The ad's clickable part (such as its button) that is reported apart from the ad.
	 */
	public final String getComponentName() {
		return json.optString("component");
	}

	public final ReplaceInfo getReplaceInfo() {
		JSONObject replace = json.optJSONObject("replace");
		return new ReplaceInfo(replace != null ? replace : new JSONObject());
	}

	public final void setTemplateId(String templateId) {
		JsonHelper.put(state, "template", templateId);
	}

	public final void markArrived() {
		JsonHelper.put(state, "arrived", true);
	}

	public final void setArriveResult(boolean arrived, int code, String message) {
		JsonHelper.put(state, "arrived", arrived);
		JsonHelper.put(state, "arrive_code", code);
		JsonHelper.put(state, "arrive_message", message);
	}

	public final void setBeginTime(long time) {
		JsonHelper.put(state, "begin", time);
	}

	public final void setStartFlag(int flag) {
		JsonHelper.put(state, "started", flag);
	}

	public final void setCompleteFlag(int flag) {
		JsonHelper.put(state, "completed", flag);
	}

	public final void onInstalled() {
		JsonHelper.put(state, "installed", true);
	}

	public final void onActivated() {
		JsonHelper.put(state, "activated", true);
	}

	public final void markLaunched() {
		JsonHelper.put(state, "launched", true);
	}

	public final void markFailed() {
		JsonHelper.put(state, "launched", false);
	}

	/**
	 * The steps taken with the ad so far, sent with each of its reports.
	 */
	public final JSONObject getState() {
		return state;
	}
}
