package com.ak.torch.base.model;

import com.velraria.base.utils.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an ad's click leads to (its "action"): the link (a landing page or the app's download),
 * and the app with its name, version and the action as it was answered.
 */
public final class ApkInfo {
	public String url;
	public String packageName;
	public String appName;
	public String title;
	public String version;
	public int versionCode;
	/**
	 * The action's JSON with the ad's key, as handed to the host's click callbacks.
	 */
	public JSONObject extra;

	ApkInfo(JSONObject action, String key) {
		url = action.optString("url");
		packageName = action.optString("app_pkg");
		appName = action.optString("app_name");
		title = action.optString("title");
		version = action.optString("app_version");
		versionCode = action.optInt("app_version_code");
		try {
			extra = new JSONObject(action.toString());
		} catch (JSONException e) {
			extra = new JSONObject();
		}
		JsonHelper.put(extra, "key", key);
	}
}
