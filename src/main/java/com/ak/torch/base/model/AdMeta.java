package com.ak.torch.base.model;

/**
 * Where an ad came from: its slot and space, its request and its place in the answer.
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
}
