/*
 * Stand-in (not part of the app) for the Pangle ad SDK's AdSlot: only what the tt wrappers call.
 * Loads answer once on the main thread with one plain ad built from the request.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    public static final int TYPE_BANNER = 1;

    String mCodeId;
    int mImageWidth;
    int mImageHeight;
    float mExpressWidth;
    float mExpressHeight;
    String mRewardName;
    int mRewardAmount;

    private AdSlot() {
    }

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            mSlot.mImageWidth = width;
            mSlot.mImageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            mSlot.mExpressWidth = width;
            mSlot.mExpressHeight = height;
            return this;
        }

        /** The stand-in answers one ad of the kind of the load call, whatever these ask. */
        public Builder setNativeAdType(int type) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setRewardName(String name) {
            mSlot.mRewardName = name;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            mSlot.mRewardAmount = amount;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
