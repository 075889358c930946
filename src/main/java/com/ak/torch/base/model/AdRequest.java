/*
 * Carries one ad load request. The ad space, rules, display config, platform order and layout type
 * are set through chained setters, and each instance creates its own random request id.
 */
package com.ak.torch.base.model;

import android.support.annotation.NonNull;

import com.velraria.base.utils.DeviceInfo;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.List;

/**
 * desc: 广告请求
 */
public final class AdRequest {
	private AdRules rules;
	private TorchAdSpace adSpace;
	private DisplayConfig slotConfig;
	private String requestId;
	private int index = -1;
	private int layoutType;
	/**
	 * 聚合平台顺序
	 */
	private List<Integer> platformIds;


	public AdRequest(int index) {
		this.index = index;
		requestId = DeviceInfo.getRandomUuid();
	}

	public final AdRequest setAdSpace(@NonNull TorchAdSpace adSpace) {
		this.adSpace = adSpace;
		return this;
	}

	public final AdRequest setRules(@NonNull AdRules rules) {
		this.rules = rules;
		return this;
	}

	public final AdRequest setSlotConfig(@NonNull DisplayConfig slotConfig) {
		this.slotConfig = slotConfig;
		return this;
	}

	public final AdRequest setPlatformIds(@NonNull List<Integer> ids) {
		platformIds = ids;
		return this;
	}

	public final List<Integer> getPlatformIds() {
		return platformIds;
	}


	/**
	 * get ad space id
	 *
	 * @return str ad space id
	 */
	public final String getAdSpaceId() {
		// Reads adSpace directly, so setAdSpace must have been called first; getAdSpace's empty
		// fallback is not used here.
		return adSpace.getmAdSpaceId();
	}

	/**
	 * Uses the ad space's count when positive, otherwise the slot config's count when positive,
	 * otherwise 1, then caps the result at maxNum. For example, space 0, config 3 and maxNum 2
	 * return 2. Like getAdSpaceId, this needs adSpace to be set.
	 */
	public final int clampAdNum(int maxNum) {
		int num;
		if (adSpace.getmAdNum() > 0) {
			num = adSpace.getmAdNum();
		}  else {
			if (getSlotConfig().getAdNum() <= 0) {
				num = 1;
			} else {
				num = getSlotConfig().getAdNum();
			}
		}

		if (num > maxNum) {
			return maxNum;
		}
		return num;
	}

	public final TorchAdSpace getAdSpace() {
		// This fallback, and those in getRules and getSlotConfig, is a new object on every call
		// and is not stored, so changes made to it are lost.
		if (adSpace == null) {
			return new TorchAdSpace("");
		}
		return adSpace;
	}

	public final int getDuration() {
		return getSlotConfig().getDuration();
	}

	public final AdRules getRules() {
		if (rules == null) {
			return new AdRules();
		}
		return rules;
	}

	public final int getIndex() {
		return index;
	}

	public final DisplayConfig getSlotConfig() {
		if (slotConfig == null) {
			return new DisplayConfig();
		}
		return slotConfig;
	}

	public final String getRequestId() {
		return requestId;
	}

	public final int getLayoutType() {
		return layoutType;
	}

	public final AdRequest setLayoutType(int type) {
		layoutType = type;
		return this;
	}
}
