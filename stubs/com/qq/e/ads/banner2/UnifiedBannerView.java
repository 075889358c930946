/*
 * Stand-in (not part of the app) for the GDT ad SDK's UnifiedBannerView: only what the gdt wrappers call.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.sdk.StandInAds;

/** The banner view: loading puts one plain ad in it, reported as exposed once it is on screen. */
public class UnifiedBannerView extends FrameLayout {

    private final String mPosId;
    private UnifiedBannerADListener mListener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mPosId = posId;
        mListener = listener;
    }

    /** One ad, so there is nothing to refresh. */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        StandInAds.post(() -> {
            if (mListener == null) return;
            if (TextUtils.isEmpty(mPosId)) {
                mListener.onNoAD(new AdError(StandInAds.NO_SLOT, StandInAds.NO_SLOT_MSG));
                return;
            }
            addView(StandInAds.adView(getContext(), "Banner ad " + mPosId),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setOnClickListener(v -> {
                if (mListener != null) mListener.onADClicked();
            });
            StandInAds.onShown(this, () -> {
                if (mListener != null) mListener.onADExposure();
            });
            mListener.onADReceive();
        });
    }

    public void destroy() {
        mListener = null;
        removeAllViews();
    }
}
