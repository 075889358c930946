package com.ak.torch.base.model;

/**
 * Where an ad came from: its slot and space, its request and its place in the answer, and whether
 * it is served from the client's disk cache.
 */
public final class AdMeta {
	public final String slotId;
	public final String adSpaceId;
	public final String displayConfigId;
	public final String requestId;
	public final long time;
	public final int order;
	public final int adIndex;
	public final int layoutType;
	private volatile int cacheStatus;

	public AdMeta(String slotId, String adSpaceId, String displayConfigId, String requestId, long time,
				  int order, int adIndex, int layoutType) {
		this.slotId = slotId;
		this.adSpaceId = adSpaceId;
		this.displayConfigId = displayConfigId;
		this.requestId = requestId;
		this.time = time;
		this.order = order;
		this.adIndex = adIndex;
		this.layoutType = layoutType;
	}

	/**
	 * 0 for an ad fresh from the network, 1 for one kept in the client's disk cache.
	 */
	public final int getCacheStatus() {
		return cacheStatus;
	}

	public final void markCached() {
		cacheStatus = 1;
	}
}
