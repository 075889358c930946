/*
 * Stand-in (not part of the app) for the Pangle ad SDK's TTImage: only what the tt wrappers call.
 */
package com.bytedance.sdk.openadsdk;

public class TTImage {

    private final String mImageUrl;
    private final int mWidth;
    private final int mHeight;

    TTImage(String imageUrl, int width, int height) {
        mImageUrl = imageUrl;
        mWidth = width;
        mHeight = height;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
