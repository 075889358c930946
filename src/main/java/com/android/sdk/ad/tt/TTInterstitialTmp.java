/*
 * Requests one interstitial template ad, sized to the screen width minus a 40dp margin, and
 * reports each stage to the caller's AdCallback. showAd builds the request and starts an
 * asynchronous load. The load listener keeps the first ad, attaches interaction and download
 * listeners through bindAdListener, then calls render. A successful render puts the rendered view
 * into the container. A load error, an empty result or a failed render each report to the callback
 * and then call onDestroy, which releases the ad and nulls every field, so showAd cannot run again
 * on the same instance.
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
 * 穿山甲(模板)插屏广告实现.
 */
public class TTInterstitialTmp {

    /**
     * Created anew on each showAd call and dropped by onDestroy.
     */
    private TTAdNative mTTAdNative;

    /**
     * The single ad taken from a load result; it is set before render and destroyed in onDestroy.
     */
    private TTNativeExpressAd mTTNativeExpressAd;

    private Activity mActivity;

    private String mAdId;

    /**
     * May be null; every use is null-checked, so a null container lets the ad load and render but
     * nothing is ever added to the screen.
     */
    private ViewGroup mAdContainerView;

    /**
     * May be null, and is null after onDestroy; every call through it is guarded, so callbacks
     * that arrive late are dropped.
     */
    private SDKAdManager.AdCallback mAdCallback;

    public TTInterstitialTmp(Activity activity, String adId, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        this.mActivity = activity;
        this.mAdId = adId;
        this.mAdContainerView = adContainerView;
        this.mAdCallback = adCallback;
    }

    public void showAd() {
        int[] screenSize = DeviceUtils.getScreenSize(mActivity);
        // screenSize[0] is taken as the width; the 40dp margin is converted to pixels before it is
        // subtracted, and the result is converted back to dp below.
        float expressWidth = screenSize[0] - DeviceUtils.dip2px(mActivity, 40.0F);
        int templateExpressWidth = DeviceUtils.px2dip(mActivity, expressWidth); // 模版插屏的宽(dp)
        LogUtils.info("<插屏>调用展示穿山甲(模版)广告接口:{}", mAdId);
        //创建TTAdNative对象
        mTTAdNative = TTAdMgr.getTTAdManager(mActivity.getApplicationContext()).createAdNative(mActivity.getApplicationContext());
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mAdId)
                .setSupportDeepLink(true)
                .setAdCount(3)
                //高度传0
                .setExpressViewAcceptedSize(templateExpressWidth, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        //请求广告
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            // The container is emptied before the failure is reported, so no view from an earlier
            // ad stays visible.
            @Override
            public void onError(int code, String message) {
                LogUtils.error("<插屏>加载穿山甲(模版)广告失败:{}, {}", code, message);
                if (mAdContainerView != null) {
                    mAdContainerView.removeAllViews();
                }
                if (mAdCallback != null) {
                    mAdCallback.onLoadFail(code, message);
                }
                onDestroy();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                LogUtils.error("<插屏>加载穿山甲(模版)广告完成:{}", (ads != null ? ads.size() : "NULL"));
                // A null or empty list is reported as a load failure with code -1 rather than as
                // success.
                if (ads == null || ads.size() == 0) {
                    if (mAdCallback != null) {
                        mAdCallback.onLoadFail(-1, "no ads");
                    }
                    onDestroy();
                    return;
                }
                // Load success is reported before rendering, so a caller can receive onLoadSucc
                // followed by onShowFail if render fails.
                if (mAdCallback != null) {
                    mAdCallback.onLoadSucc("SDK_0003");
                }
                // Only the first returned ad is used; any others are ignored.
                mTTNativeExpressAd = ads.get(0);
                // The listeners are attached before render() so that the render callbacks below
                // have a listener to reach.
                bindAdListener(mTTNativeExpressAd);

                // 调用render方法
                mTTNativeExpressAd.render();
            }
        });
    }

    /**
     * Forwards clicks and impressions to mAdCallback, places the view on render success, and tears
     * down on render failure.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtils.info("<插屏>点击穿山甲(模版)广告:{}", type);
                if (mAdCallback != null) {
                    mAdCallback.onClick(view);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtils.info("<插屏>展示穿山甲(模版)广告:{}", type);
                if (mAdCallback != null) {
                    mAdCallback.onShowSucc(view);
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtils.error("<插屏>渲染穿山甲(模版)广告失败:{}, {}", code, msg);
                // Tells the caller about the failure, then releases the ad and the container.
                if (mAdCallback != null) {
                    mAdCallback.onShowFail(code, msg);
                }
                onDestroy();
            }

            // Show success is not reported here; it comes from onAdShow. Any views already in the
            // container are replaced by the rendered one.
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtils.info("<插屏>渲染穿山甲(模版)广告成功:{}, {}", width, height);
                if (mAdContainerView != null) {
                    mAdContainerView.removeAllViews();
                    mAdContainerView.addView(view);
                }
            }
        });
        // 仅下载类广告(交互类型4)设置下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }
        // These download callbacks only log progress; none of them reach mAdCallback.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                LogUtils.info("<插屏>穿山甲(模版)广告开始下载.");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.info("<插屏>穿山甲(模版)广告下载中:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.error("<插屏>穿山甲(模版)广告下载暂停:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.error("<插屏>穿山甲(模版)广告下载失败:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                LogUtils.info("<插屏>穿山甲(模版)广告安装完成:{}, {}", fileName, appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogUtils.info("<插屏>穿山甲(模版)广告下载完成:{}, {}, {}", totalBytes, fileName, appName);
            }
        });
    }

    /**
     * The ad is destroyed before its reference is dropped. Each step is either null-guarded or a
     * plain assignment, so a second call only reassigns nulls.
     */
    protected void onDestroy() {
        if (mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
            mTTNativeExpressAd = null;
        }
        mTTAdNative = null;
        mActivity = null;
        mAdId = null;
        if (mAdContainerView != null) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }
        mAdCallback = null;
    }
}
