/*
 * Stand-in (not part of the app) for the GDT ad SDK's NativeUnifiedAD: only what the gdt wrappers call.
 */
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import java.util.Collections;

import standin.sdk.StandInAds;

public class NativeUnifiedAD {

    private final String mPosId;
    private final NativeADUnifiedListener mListener;

    public NativeUnifiedAD(Activity activity, String appId, String posId, NativeADUnifiedListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    /** Answers one ad, whatever the count. */
    public void loadData(int count) {
        StandInAds.post(() -> {
            if (TextUtils.isEmpty(mPosId)) {
                mListener.onNoAD(new AdError(StandInAds.NO_SLOT, StandInAds.NO_SLOT_MSG));
            } else {
                mListener.onADLoaded(Collections.singletonList(new NativeUnifiedADData(mPosId)));
            }
        });
    }
}
