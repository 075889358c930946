/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's MobgiBannerAd: only what the mobgi wrappers call.
 */
package com.mobgi;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mobgi.ads.api.AdSlot;

import standin.sdk.StandInAds;

/** A banner put into the host's container; it reports the show once on screen and its taps. */
public class MobgiBannerAd {

    private final Activity mActivity;
    private final String mBlockId;
    private boolean mLoaded;
    private AdInteractionListener mListener;
    private ViewGroup mContainer;

    private MobgiBannerAd(Activity activity, String blockId) {
        mActivity = activity;
        mBlockId = blockId;
    }

    public static MobgiBannerAd create(Activity activity, AdSlot slot) {
        return new MobgiBannerAd(activity, slot.getBlockId());
    }

    public void loadAd(final AdLoadListener listener) {
        StandInAds.post(() -> {
            if (TextUtils.isEmpty(mBlockId)) {
                listener.onAdLoadFailed(mBlockId, StandInAds.NO_SLOT, StandInAds.NO_SLOT_MSG);
                return;
            }
            mLoaded = true;
            listener.onAdLoaded(mBlockId);
        });
    }

    public boolean isReady() {
        return mLoaded;
    }

    public void showAd(ViewGroup container, AdInteractionListener listener) {
        mListener = listener;
        mContainer = container;
        View view = StandInAds.adView(mActivity, "Banner ad " + mBlockId);
        view.setOnClickListener(v -> {
            if (mListener != null) mListener.onAdClicked(mBlockId);
        });
        StandInAds.onShown(view, () -> {
            if (mListener != null) mListener.onAdDisplay(mBlockId);
        });
        container.removeAllViews();
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void destroy() {
        mListener = null;
        if (mContainer != null) mContainer.removeAllViews();
    }

    public interface AdLoadListener {
        void onAdLoadFailed(String blockId, int code, String msg);

        void onAdLoaded(String blockId);
    }

    public interface AdInteractionListener {
        void onAdClicked(String blockId);

        void onAdDisplay(String blockId);

        void onAdClose(String blockId);

        void onAdError(String blockId, int code, String msg);
    }
}
