/*
 * Parses a tracking entry, reading the type from "t" (-1 when absent) and URL strings from the
 * "url" array.
 */
package com.ak.torch.base.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟踪地址
 */
public final class TrackUrls {
	public int type = -1;
	public List<String> urls = new ArrayList<>();

	public TrackUrls(JSONObject json) {
		type = json.optInt("t", -1);
		try {
			// A missing or non-array "url" leaves urls empty.
			JSONArray array = json.getJSONArray("url");
			for (int i = 0; i < array.length(); i++) {
				urls.add(array.getString(i));
			}
		} catch (JSONException e) {
		}
	}
}
