/*
 * Stand-in (not part of the app) for the feed-ad SDK API's AdData: only what the sougou wrappers call.
 */
package com.evrovan.feedads.api;

import android.app.Activity;

import standin.sdk.StandInAds;

/** One ad of the first template asked for; the SDK has no listener for its shows and clicks. */
public class AdData {

    private final String mPid;
    private final String mMid;
    private final int mTemplateId;

    AdData(String pid, String mid, int templateId) {
        mPid = pid;
        mMid = mid;
        mTemplateId = templateId;
    }

    public String getTitle() {
        return "Ad " + mMid;
    }

    public int getTemplateid() {
        return mTemplateId;
    }

    public String getClient() {
        return mPid;
    }

    /** One picture for the big-image and icon templates, three for the three-picture one. */
    public String[] getImglist() {
        int count = mTemplateId == 102 ? 3 : 1;
        String[] images = new String[count];
        for (int i = 0; i < count; i++) {
            images[i] = StandInAds.imageUrl("feedads", mMid, "image" + i);
        }
        return images;
    }

    /** There is no server to record the impression on. */
    public void onAdImpression(Activity activity) {
    }

    /** There is no landing page to open. */
    public void onAdClick(Activity activity) {
    }
}
