/*
 * Stand-in (not part of the app) for the GDT ad SDK's NativeExpressAD: only what the gdt wrappers call.
 */
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.List;

import standin.sdk.StandInAds;

public class NativeExpressAD {

    private final Activity mActivity;
    private final String mPosId;
    private final NativeExpressADListener mListener;

    public NativeExpressAD(Activity activity, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        mActivity = activity;
        mPosId = posId;
        mListener = listener;
    }

    /** The stand-in's ads are pictures, so the video options change nothing. */
    public void setVideoOption(VideoOption option) {
    }

    /** Answers one ad, whatever the count. */
    public void loadAD(int count) {
        StandInAds.post(() -> {
            if (TextUtils.isEmpty(mPosId)) {
                mListener.onNoAD(new AdError(StandInAds.NO_SLOT, StandInAds.NO_SLOT_MSG));
            } else {
                mListener.onADLoaded(Collections.singletonList(new NativeExpressADView(mActivity, mPosId, mListener)));
            }
        });
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
