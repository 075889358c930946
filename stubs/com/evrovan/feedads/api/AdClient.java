/*
 * Stand-in (not part of the app) for the feed-ad SDK API's AdClient: only what the sougou wrappers call.
 */
package com.evrovan.feedads.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;

import standin.sdk.StandInAds;

public class AdClient {

    private final String mPid;
    private final String mMid;
    private final int mTemplateId;

    private AdClient(String pid, String mid, int templateId) {
        mPid = pid;
        mMid = mid;
        mTemplateId = templateId;
    }

    /** The stand-in needs no setup, touches, scroll states or teardown. */
    public static void init(Context context) {
    }

    public static void onTouch(MotionEvent event) {
    }

    public static void onScrollStateChanged(View view, int scrollState) {
    }

    public static void destroy() {
    }

    public static Builder newClient() {
        return new Builder();
    }

    public Request with(Activity activity) {
        return new Request();
    }

    public static class Builder {
        private String mPid;
        private String mMid;
        private int mTemplateId;

        public Builder pid(String pid) {
            mPid = pid;
            return this;
        }

        public Builder mid(String mid) {
            mMid = mid;
            return this;
        }

        /** The first template added is the one answered. */
        public Builder addAdTemplate(int templateId, int width, int height) {
            if (mTemplateId == 0) mTemplateId = templateId;
            return this;
        }

        public AdClient create() {
            return new AdClient(mPid, mMid, mTemplateId);
        }
    }

    public class Request {
        /** Answers once on the main thread: an error for a blank slot id, else one ad. */
        public void getAd(int count, final SimpleAdMutiRequestListener listener) {
            StandInAds.post(() -> {
                if (TextUtils.isEmpty(mMid)) {
                    listener.onFail(new IllegalArgumentException(StandInAds.NO_SLOT_MSG));
                } else {
                    listener.onComplete(Collections.singletonList(new AdData(mPid, mMid, mTemplateId)));
                }
            });
        }
    }
}
