package com.ak.torch.shell.base;

import org.json.JSONArray;

/**
 * One ad space to load ads for, with the optional details the request sends along.
 */
public final class TorchAdSpace {

    private final String mAdSpaceId;
    private int mAdNum;
    private JSONArray mSizes;
    private JSONArray mAdInfoTypes;
    private JSONArray mTestIds;
    private JSONArray mKeyWorkds;
    private String mPageChannel;

    public TorchAdSpace(String adSpaceId) {
        this.mAdSpaceId = adSpaceId;
    }

    public final String getmAdSpaceId() {
        return mAdSpaceId;
    }

    /**
     * The number of ads asked for; 0 leaves it to the space's configuration.
     */
    public final int getmAdNum() {
        return mAdNum;
    }

    public final JSONArray getmSizes() {
        return mSizes;
    }

    public final JSONArray getmAdInfoTypes() {
        return mAdInfoTypes;
    }

    public final JSONArray getmTestIds() {
        return mTestIds;
    }

    public final JSONArray getmKeyWorkds() {
        return mKeyWorkds;
    }

    public final String getmPageChannel() {
        return mPageChannel;
    }

    @Override
    public final String toString() {
        return mAdSpaceId;
    }
}
