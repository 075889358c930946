/*
 * Stand-in (not part of the app) for the GDT ad SDK's NativeExpressADView: only what the gdt wrappers call.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.sdk.StandInAds;

/** One ad the SDK draws itself; it reports exposure once on screen and its taps, until destroy(). */
public class NativeExpressADView extends FrameLayout {

    private NativeExpressAD.NativeExpressADListener mListener;

    NativeExpressADView(Context context, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        mListener = listener;
        addView(StandInAds.adView(context, "Ad " + posId),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnClickListener(v -> {
            if (mListener != null) mListener.onADClicked(this);
        });
        StandInAds.onShown(this, () -> {
            if (mListener != null) mListener.onADExposure(this);
        });
    }

    public void render() {
        StandInAds.post(() -> {
            if (mListener != null) mListener.onRenderSuccess(this);
        });
    }

    public void destroy() {
        mListener = null;
    }
}
