package com.ak.torch.base.model;

import org.json.JSONObject;

/**
 * Where a third party's click answer put the ad's app: its link and the details to keep with the
 * ad's action.
 */
public final class AdAssetInfo {
	public String path;
	public JSONObject extras;
}
