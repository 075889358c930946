/*
 * Stand-in (not part of the app) for the Baidu ad SDK's BaiduNative: only what the baidu wrappers call.
 */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import standin.sdk.StandInAds;

public class BaiduNative {

    private final String mAdId;
    private BaiduNativeNetworkListener mListener;

    public BaiduNative(Context context, String adId, BaiduNativeNetworkListener listener) {
        mAdId = adId;
        mListener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        StandInAds.post(() -> {
            if (mListener == null) return;
            if (TextUtils.isEmpty(mAdId)) {
                mListener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
            } else {
                mListener.onNativeLoad(Collections.singletonList(new NativeResponse(mAdId)));
            }
        });
    }

    public void destroy() {
        mListener = null;
    }

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> responses);
    }
}
