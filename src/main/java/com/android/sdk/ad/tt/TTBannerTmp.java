/*
 * Loads one template banner through TTAdNative.loadBannerExpressAd and puts the rendered view into
 * the caller's container. showAd builds the request slot and passes results to an anonymous
 * listener. On load, the first ad gets an interaction listener, plus a download listener for
 * interaction type 4, before render() is called; only onRenderSuccess inserts the view. The
 * onError path, render failures and clicks each end in onDestroy, which empties the container and
 * drops the activity, id and callback, so an instance is good for one showAd call.
 */
package com.android.sdk.ad.tt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 穿山甲模版banner广告
 */
public class TTBannerTmp {

    /** 广告位ID. */
    private String mAdId;
    /** 页面Activity. */
    private Activity mActivity;
    /** 容器view. */
    private ViewGroup mAdContainerView;
    /** 穿山甲广告加载对象. */
    private TTAdNative mTTAdNative;
    /** 广告事件监听器. */
    private SDKAdManager.AdCallback mAdCallback;

    /**
     * Only stores the references; nothing is requested until showAd, and all of these may be
     * nulled later by onDestroy.
     */
    public TTBannerTmp(Activity activity, String adId, ViewGroup adContainerView,
                       SDKAdManager.AdCallback adCallback) {
        mActivity = activity;
        mAdId = adId;
        mAdContainerView = adContainerView;
        mAdCallback = adCallback;
    }

    // 展示广告
    public void showAd() {
        LogUtils.info("<横幅>调用展示穿山甲(模版)广告接口:{}", mAdId);
        // showAd needs mActivity to be non-null, so it must run before onDestroy; each call
        // creates a fresh TTAdNative from the application context.
        mTTAdNative = TTAdMgr.getTTAdManager(mActivity.getApplicationContext())
                .createAdNative(mActivity.getApplicationContext());
        int[] screenSize = DeviceUtils.getScreenSize(mActivity.getApplicationContext());
        // Uses the shorter side returned by getScreenSize, so a 1080 by 2340 screen gives 1080 in
        // either orientation; if that comes back 0 or less, the slot falls back to 690.
        int width = Math.min(screenSize[0], screenSize[1]);
        // 请求广告
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mAdId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(width > 0 ? width : 690f, 0) //高度传0,由广告自适应
                .setImageAcceptedSize(640, 320)
                .setAdCount(3)
                .build();
        // The listener fires later, possibly after onDestroy has cleared mAdCallback, which is why
        // every callback use is null-checked.
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // 加载广告失败:如果广告加载失败,则移除
            @Override
            public void onError(int code, String msg) {
                LogUtils.error("<横幅>加载穿山甲(模板)广告失败:{}, {}", code, msg);
                // 加载失败回调
                if (mAdCallback != null) {
                    mAdCallback.onLoadFail(code, msg);
                }
                // 销毁
                onDestroy();
            }

            // 加载广告成功:如果加载成功,则绑定监听并渲染广告
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                LogUtils.info("<横幅>加载穿山甲(模板)广告完成:{}", ads != null ? ads.size() : "NULL");
                // A null or empty list reports code -1 with "no ads" and returns without calling
                // onDestroy, so the container and references are kept.
                if (ads == null || ads.isEmpty()) {
                    // 加载失败回调
                    if (mAdCallback != null) {
                        mAdCallback.onLoadFail(-1, "no ads");
                    }
                    return;
                }
                // 加载成功回调
                if (mAdCallback != null) {
                    // Success is reported before rendering, so onLoadSucc can still be followed by
                    // onShowFail from onRenderFail.
                    mAdCallback.onLoadSucc("SDK_0003");
                }
                // Up to three ads are requested, but only the first is bound and rendered; the
                // rest are ignored.
                TTNativeExpressAd ad = ads.get(0);
                ad.setSlideIntervalTime(10 * 1000); // banner轮播时间
                // 绑定交互监听
                bindTTBannerAdListener(ad);
                // render() is called after the interaction listener is set so that onRenderSuccess
                // and onRenderFail reach it.
                ad.render();
            }
        });
    }

    // 绑定交互监听器
    private void bindTTBannerAdListener(TTNativeExpressAd ad) {
        // 交互回调
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            // 广告点击回调
            @Override
            public void onAdClicked(View view, int type) {
                LogUtils.error("<横幅>穿山甲(模版)广告点击:{}, {}", view, type);
                if (mAdCallback != null) {
                    mAdCallback.onClick(view);
                }
                // After reporting the click, onDestroy removes the banner from the container and
                // clears the callback, so later events from this ad go unreported.
                onDestroy();
            }

            // 展示广告回调
            @Override
            public void onAdShow(View view, int type) {
                LogUtils.error("<横幅>穿山甲(模版)广告展示:{}, {}", view, type);
                // 广告展示回调
                if (mAdCallback != null) {
                    mAdCallback.onShowSucc(view);
                }
            }

            // 广告渲染失败回调:如果展示失败,则移除
            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtils.error("<横幅>穿山甲(模版)广告渲染失败:{}, {}, {}", view, msg, code);
                // 展示失败回调
                if (mAdCallback != null) {
                    mAdCallback.onShowFail(code, msg);
                }
                // 销毁广告
                onDestroy();
            }

            // 广告渲染成功回调:如果展示成功,则将其展示出来
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtils.error("<横幅>穿山甲(模版)广告渲染成功:{}, {}, {}", view, width, height);
                // The container is null if onDestroy already ran, and then the rendered view is
                // simply not shown.
                if (mAdContainerView != null) {
                    // Clearing first keeps the container holding only this one banner view.
                    mAdContainerView.removeAllViews();
                    mAdContainerView.addView(view);
                    mAdContainerView.setVisibility(View.VISIBLE);
                }
            }
        });
        // 如果是下载广告(交互类型4),绑定APP下载监听器
        if (ad.getInteractionType() != 4) {
            return;
        }
        // Reached only for interaction type 4; this listener just logs download progress and never
        // calls mAdCallback.
        ad.setDownloadListener(new TTAppDownloadListener() {
            // 空闲回调
            @Override
            public void onIdle() {
                LogUtils.error("<横幅>穿山甲(模版)广告, 开始下载.");
            }

            // 下载中回调
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.error("<横幅>穿山甲(模版)广告, 下载中:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
            }

            // 下载暂停回调
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.error("<横幅>穿山甲(模版)广告, 下载暂停:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
            }

            // 下载失败回调
            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.error("<横幅>穿山甲(模版)广告, 下载失败:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
            }

            // 下载完毕回调
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogUtils.error("<横幅>穿山甲(模版)广告, 下载完成:{}, {}, {}", totalBytes, fileName, appName);
            }

            // 安装成功回调
            @Override
            public void onInstalled(String fileName, String appName) {
                LogUtils.error("<横幅>穿山甲(模版)广告, 安装完成:{}, {}", fileName, appName);
            }
        });
    }

    /** 销毁广告View. */
    protected void onDestroy() {
        // Only drops references and empties the container; mTTAdNative is kept, and showAd cannot
        // run again because mActivity is now null.
        mActivity = null;
        mAdId = null;
        if (mAdContainerView != null) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }
        mAdCallback = null;
    }

}
