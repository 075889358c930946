package com.ak.torch.base.model;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The host's wishes a request carries: paging, extras, key words and recommendations.
 */
public final class AdRules {

	private int sequence = Integer.MIN_VALUE;
	private int requestType;
	private HashMap<String, String> extras;
	private HashSet<String> keyWords;
	private HashSet<String> recomTagIds;
	private String recomAppName;
	private String recomAppPackage;

	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * The page number sent as the request's times; Integer.MIN_VALUE sends none.
	 */
	public final int getReqTimes() {
		return sequence;
	}

	/**
	 * Marks the request as an offline one (type 1), fetched ahead of showing.
	 */
	public final void applyOfflineRule() {
		requestType = 1;
	}

	public final int getRequestType() {
		return requestType;
	}

	public final void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}

	public final HashMap<String, String> getExtraMap() {
		return extras;
	}

	public final void setKeyWords(HashSet<String> keyWords) {
		this.keyWords = keyWords;
	}

	public final HashSet<String> getUtagSet() {
		return keyWords;
	}

	public final void setRecomTagIds(HashSet<String> recomTagIds) {
		this.recomTagIds = recomTagIds;
	}

	public final HashSet<String> getRecomTagIds() {
		return recomTagIds;
	}

	public final void setRecomAppName(String recomAppName) {
		this.recomAppName = recomAppName;
	}

	public final String getRecomAppName() {
		return recomAppName;
	}

	public final void setRecomAppPackage(String recomAppPackage) {
		this.recomAppPackage = recomAppPackage;
	}

	public final String getRecomAppPkg() {
		return recomAppPackage;
	}

	public final void clear() {
		sequence = Integer.MIN_VALUE;
		extras = null;
		keyWords = null;
		recomTagIds = null;
		recomAppName = null;
		recomAppPackage = null;
	}
}
