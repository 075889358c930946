/*
 * Loads one template feed ad through the ad SDK, lets the SDK render it inside a wrapper layout
 * and adds the wrapper to the caller's container, reporting to an SDKAdManager.AdCallback.
 * showAd's load listener either builds and shows the ad or reports a load failure, and
 * bindAdListener forwards clicks, closes and render errors. Every path that ends the ad (load
 * error, empty result, close and render error) goes through onDestroy, which destroys the ad data
 * and clears the shared fields on the UI thread.
 */
package com.android.sdk.ad.mobgi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.mobgi.ads.api.AdError;
import com.mobgi.ads.api.AdSlot;
import com.mobgi.ads.api.ExpressNativeAdData;
import com.mobgi.ads.api.MobgiExpressNativeAd;

import java.util.List;

/** 乐逗模版信息流广告 */
public class MobgiNativeTmp {

    private Activity mActivity;
    private String mAppId;
    private String mAdId;
    private SDKAdManager.AdCallback mAdCallback;
    private ViewGroup mAdContainerView;

    private ExpressNativeAdData mExpressNativeAdData;

    public MobgiNativeTmp(Activity activity, String appId, String adId, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        mActivity = activity;
        mAppId = appId;
        mAdId = adId;
        mAdContainerView = adContainerView;
        mAdCallback = adCallback;
    }

    public void showAd(){
        LogUtils.info("<信息流>调用展示乐逗(模版)广告接口:{}, {}", mAppId, mAdId);
        // The requested size is as wide as the parent and as tall as its content, matching the
        // layout params of the wrapper built on load.
        AdSlot adSlot = new AdSlot.Builder().setBlockId(mAdId).setAdCount(1).setADSize(new AdSlot.ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).build();
        MobgiExpressNativeAd.create(mActivity).load(adSlot, new MobgiExpressNativeAd.NativeAdLoadListener() {
            @Override
            public void onAdError(AdError adError) {
                LogUtils.error("<信息流>加载乐逗(模版)广告失败:{}, {}",
                        adError != null ? adError.getErrorCode() : "NULL",
                        adError != null ? adError.getErrorMsg() : "NULL");
                if (mAdCallback != null) {
                    mAdCallback.onLoadFail(
                            adError != null ? adError.getErrorCode() : -1,
                            adError != null ? adError.getErrorMsg() : "NULL");
                }
                // A load error is final: the fields are cleared, so any later callbacks find no
                // callback to report to.
                onDestroy();
            }

            @Override
            public void onAdLoaded(List<ExpressNativeAdData> ads) {
                LogUtils.info("<信息流>加载乐逗(模版)广告完成:{}", ads != null ? ads.size() : "NULL");
                if (ads != null && !ads.isEmpty()) {
                    if (mAdCallback != null) {
                        mAdCallback.onLoadSucc("SDK_0008");
                    }
                    mExpressNativeAdData = ads.get(0);
                    // The wrapper holds the SDK's ad view, and this wrapper, not the bare ad view,
                    // is what the caller and the container receive.
                    RelativeLayout rootLayout = new RelativeLayout(mActivity.getApplicationContext());
                    RelativeLayout.LayoutParams rootDl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rootLayout.setLayoutParams(rootDl);
                    rootLayout.addView(mExpressNativeAdData.getExpressNativeAdView());
                    // The interaction listener is set before render so that an error or impression
                    // reported during rendering reaches it.
                    bindAdListener();
                    mExpressNativeAdData.render();
                    if (mAdCallback != null) {
                        // onShowSucc fires before the wrapper is attached, and it fires even when
                        // mAdContainerView is null and nothing is added.
                        mAdCallback.onShowSucc(rootLayout);
                    }
                    if (mAdContainerView != null) {
                        mAdContainerView.setVisibility(View.VISIBLE);
                        mAdContainerView.addView(rootLayout);
                    }
                } else {
                    if (mAdCallback != null) {
                        // An empty or null list counts as a load failure with code -1, and
                        // onLoadSucc is not sent.
                        mAdCallback.onLoadFail(-1, "no ads");
                    }
                    onDestroy();
                }
            }
        });
    }

    private void bindAdListener(){
        mExpressNativeAdData.setNativeAdInteractionListener(new MobgiExpressNativeAd.NativeAdInteractionListener() {
            @Override
            public void onAdShow() {
                LogUtils.info("<信息流>展示穿山甲(模版)广告.");
            }

            @Override
            public void onAdClick() {
                LogUtils.info("<信息流>点击穿山甲(模版)广告.");
                if (mAdCallback != null) {
                    // The click passes the SDK's ad view, not the wrapper that onShowSucc
                    // received.
                    mAdCallback.onClick(mExpressNativeAdData.getExpressNativeAdView());
                }
            }

            @Override
            public void onAdClosed() {
                LogUtils.info("<信息流>穿山甲(模版)广告关闭.");
                if(mAdCallback != null) {
                    // Closing notifies the callback, then releases the ad and the container.
                    mAdCallback.onClose();
                }
                onDestroy();
            }

            @Override
            public void onAdError(AdError adError) {
                LogUtils.error("<信息流>渲染穿山甲(模版)广告失败:{}, {}",
                        adError != null ? adError.getErrorCode() : "NULL",
                        adError != null ? adError.getErrorMsg() : "NULL");
                if (mAdCallback != null) {
                    mAdCallback.onShowFail(
                            adError != null ? adError.getErrorCode() : -1,
                            adError != null ? adError.getErrorMsg() : "NULL");
                }
                // A render error after onShowSucc removes the already added wrapper from the
                // container.
                onDestroy();
            }
        });
    }

    /**
     * Calls destroy on the ad data but leaves the field set; once the first run has nulled
     * mActivity, repeat calls skip the work.
     */
    private void onDestroy(){
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.info("<信息流>注销乐逗(模版)广告");
                    if (mExpressNativeAdData != null) {
                        mExpressNativeAdData.destroy();
                    }
                    mActivity = null;
                    mAdId = null;
                    if (mAdContainerView != null) {
                        mAdContainerView.removeAllViews();
                        mAdContainerView = null;
                    }
                    mAdCallback = null;
                }
            });
        }
    }

}
