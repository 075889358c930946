package com.ak.torch.base.model;

/**
 * How an ad slot is configured with the ad source: its keys, how many ads and for how long.
 */
public final class DisplayConfig {

	private int mode;
	private int adNum;
	private int duration;
	private String slotId;
	private String appKey;
	private String spaceKey;

	/**
	 * @param mode 1 for an offline slot
	 */
	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public final void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	/**
	 * The ad source's id of the space, its space key.
	 */
	public final String getAdSpaceId() {
		return spaceKey;
	}

	public final String getSlotId() {
		return slotId;
	}

	/**
	 * The configured number of ads; 0 when none is configured.
	 */
	public final int getAdNum() {
		return adNum;
	}

	public final int getDuration() {
		return duration;
	}
}
