/*
 * Stand-in (not part of the app) for the GDT ad SDK's NativeUnifiedADData: only what the gdt wrappers call.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.List;

import standin.sdk.StandInAds;

/**
 * One picture ad the app draws itself. Once bound, its container reports the exposure when it is
 * on screen and taps on the clickable views report clicks, to the listener set at that moment.
 */
public class NativeUnifiedADData {

    private final String mPosId;
    private NativeADEventListener mListener;

    NativeUnifiedADData(String posId) {
        mPosId = posId;
    }

    public String getTitle() {
        return "Ad " + mPosId;
    }

    public String getDesc() {
        return "Stand-in feed ad of slot " + mPosId;
    }

    public String getIconUrl() {
        return StandInAds.imageUrl("gdt", mPosId, "icon");
    }

    public String getImgUrl() {
        return StandInAds.imageUrl("gdt", mPosId, "image");
    }

    public List<String> getImgList() {
        return Collections.singletonList(getImgUrl());
    }

    public int getPictureWidth() {
        return 640;
    }

    public int getPictureHeight() {
        return 360;
    }

    public double getAppPrice() {
        return 0;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (mListener != null) mListener.onADClicked();
            });
        }
        StandInAds.onShown(container, () -> {
            if (mListener != null) mListener.onADExposed();
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
    }
}
