/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's AdSlot: only what the mobgi wrappers call.
 */
package com.mobgi.ads.api;

public class AdSlot {

    private String mBlockId;

    private AdSlot() {
    }

    /** The stand-in's own: its ads read the slot id. */
    public String getBlockId() {
        return mBlockId;
    }

    public static class ADSize {
        public ADSize(int width, int height) {
        }
    }

    /** Only the slot id is kept: the stand-in answers one ad of its own size. */
    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setBlockId(String blockId) {
            mSlot.mBlockId = blockId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setADSize(ADSize size) {
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
