/*
 * Loads one template-rendered feed ad from the ad SDK, wraps its view in a centered RelativeLayout
 * and adds that wrapper to the caller's container, reporting each stage through an AdCallback. The
 * constructor records the narrower screen side. showAd derives the request width from it and loads
 * asynchronously. On success it takes the first ad, binds interaction and download listeners,
 * calls render and inserts the view. Render success hands mShowLayout to onShowSucc, while render
 * failure removes it from the container again. onDestroy destroys the ad, empties the container
 * and drops the activity, container and callback references; it also runs on an empty result or a
 * missing view.
 */
package com.android.sdk.ad.tt;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * <pre>
 * Class TTNativeTmp : 穿山甲原生(模版)广告
 * @Description 穿山甲渲染广告
 * </pre>
 */
public class TTNativeTmp {

    private Activity mActivity; // 上下文
    private String mAdId;
// 广告ID
    private ViewGroup mAdContainerView; // 广告容器
    private SDKAdManager.AdCallback mAdCallback; // 广告回调
    /**
     * Set from the first ad of a successful load; destroyed and nulled by onDestroy.
     */
    private TTNativeExpressAd mTTNativeExpressAd; // 模版广告对象
    /**
     * The same wrapper instance is handed to onShowSucc and removed from the container on render
     * failure.
     */
    private RelativeLayout mShowLayout; // 广告展示视图
    private TTAdNative mTTAdNative;
    /**
     * Pixels. It starts as the smaller screen dimension so the width does not depend on
     * orientation, and showAd narrows it by 20dp before the request.
     */
    private int mScreenWidth; // 屏幕宽度
    /**
     * <pre>
     * @Description 构造模版广告
     * @Param Activity - 基类上下文
     * @Param adId - 广告ID
     * @Param ViewGroup - 广告容器
     * @Param AdCallback - 广告回调
     * </pre>
     */
    public TTNativeTmp(Activity mActivity, String mAdId, ViewGroup mAdContainerView, SDKAdManager.AdCallback mAdCallback) {
        this.mActivity = mActivity;
        this.mAdId = mAdId;
        this.mAdContainerView = mAdContainerView;
        this.mAdCallback = mAdCallback;
        // 获取屏幕(最小值)
        final int[] screenSize = DeviceUtils.getScreenSize(mActivity.getApplicationContext());
        // Keeps the smaller of the two returned values: for 2340 and 1080, 1080 is kept whether
        // the device is in portrait or landscape.
        mScreenWidth = Math.min(screenSize[0], screenSize[1]);
    }

    /**
     * <pre>
     * @Description 展示模板广告
     * @Param
     * @Return void
     * </pre>
     */
    public void showAd() {
        LogUtils.info("<信息流>调用展示穿山甲(模版)广告接口:{}", mAdId);
        // A new native loader is created on every call, from the application context rather than
        // the activity.
        mTTAdNative = TTAdMgr.getTTAdManager(mActivity.getApplicationContext()).createAdNative(mActivity.getApplicationContext());
        // 广告图片(左右保留10dp间距)
        mScreenWidth = mScreenWidth - DeviceUtils.dip2px(mActivity.getApplicationContext(), 20f);
        // The express view size is passed in dp, so the reduced pixel width is converted back: at
        // density 3, 1080px minus 60px (20dp) leaves 1020px, which becomes 340dp.
        int expressWidth = DeviceUtils.px2dip(mActivity.getApplicationContext(), (float) mScreenWidth);
        LogUtils.info("<信息流>调用展示穿山甲(模版)广告接口:{}, {}", mAdId, expressWidth);
        // 构造模板广告请求参数(高度为0)
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(mAdId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setExpressViewAcceptedSize(expressWidth, 0)
                .setAdCount(1)
                .build();
        // 拉取广告
        mTTAdNative.loadNativeExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {
            // A load error forwards the SDK code and message to onLoadFail. Unlike the empty-list
            // path it does not call onDestroy, so the container and references stay set.
            @Override
            public void onError(int code, String message) {
                LogUtils.error("<信息流>加载穿山甲(模版)广告失败:{}, {}", code, message);
                if(null != mAdCallback) {
                    mAdCallback.onLoadFail(code, message);
                }
            }
            // A null or empty list counts as failure with code -1 and tears everything down
            // through onDestroy. Otherwise onLoadSucc is reported before rendering, so a later
            // render failure arrives as onShowFail after a load success.
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                LogUtils.info("<信息流>加载穿山甲(模版)广告成功:" + (null != list ? list.size() : "NULL"));
                if(null == list || list.isEmpty()) {
                    if(null != mAdCallback) {
                        mAdCallback.onLoadFail(-1, "no ads");
                    }
                    onDestroy();
                    return;
                }
                if(null != mAdCallback) {
                    mAdCallback.onLoadSucc("SDK_0003");
                }
                // 展示广告(广告容器)
                final RelativeLayout mTmpRelLay = new RelativeLayout(mActivity);
                mTmpRelLay.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mTmpRelLay.setGravity(Gravity.CENTER);
                // Stored before render is called so the render callbacks bound next can refer to
                // this wrapper.
                mShowLayout = mTmpRelLay;
                // Only the first ad is used, matching the request for a single ad.
                mTTNativeExpressAd = list.get(0);
                // Listeners are attached before render so that its success or failure callbacks
                // have a receiver.
                bindAdListener(mTTNativeExpressAd);
                // 渲染广告
                mTTNativeExpressAd.render();
                // 获取广告视图
                View mView = mTTNativeExpressAd.getExpressAdView();
                // A missing view is treated like an empty result: onLoadFail(-1, "no ads") follows
                // the earlier onLoadSucc, then onDestroy clears the container.
                if(null == mView || null == mTTNativeExpressAd) {
                    if(null != mAdCallback) {
                        mAdCallback.onLoadFail(-1, "no ads");
                    }
                    onDestroy();
                    return;
                }
                // The view goes into the wrapper before rendering has reported back; the wrapper
                // reaches the screen only if a container was given.
                mTmpRelLay.addView(mView);
                // 添加到广告容器
                if(null != mAdContainerView) {
                    // The container is forced visible when the wrapper is attached.
                    mAdContainerView.setVisibility(View.VISIBLE);
                    mAdContainerView.addView(mTmpRelLay);
                }
            }
        });
    }

    /**
     * <pre>
     * @Description 广告回调交互监听
     * @Param mTTNativeExpressAd - 模版广告
     * @Return void
     * </pre>
     */
    private void bindAdListener(TTNativeExpressAd mTTNativeExpressAd) {
        // 广告回调监听
        mTTNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // Clicks are forwarded with the clicked view; the type argument is only logged.
                LogUtils.info("<信息流>点击穿山甲(模版)广告:{}, {}", view, type);
                if(null != mAdCallback) {
                    mAdCallback.onClick(view);
                }
            }
            @Override
            public void onAdShow(View view, int type) {
                // Impressions are only logged and never reach the AdCallback.
                LogUtils.info("<信息流>展示穿山甲(模版)广告:{}, {}", view, type);
            }
            @Override
            public void onRenderFail(View view, String msg, int code) {
                // Removes the wrapper from the container and reports onShowFail; the ad object and
                // references are not released here.
                LogUtils.error("<信息流>渲染穿山甲(模版)广告失败:{}, {}, {}", view, code, msg);
                if(null != mAdContainerView) {
                    mAdContainerView.removeView(mShowLayout);
                }
                if(null != mAdCallback) {
                    mAdCallback.onShowFail(code, msg);
                }
            }
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Reports the wrapper rather than the SDK view, so the caller receives the same
                // layout that sits in its container.
                LogUtils.info("<信息流>渲染穿山甲(模版)广告成功:{}, {}, {}", view, width, height);
                if(null != mAdCallback) {
                    mAdCallback.onShowSucc(mShowLayout);
                }
            }
        });
        // 广告下载监听(仅下载类交互)
        if (mTTNativeExpressAd.getInteractionType() != 4) {
            return;
        }
        // Every download event is only logged; none reaches the AdCallback.
        mTTNativeExpressAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                LogUtils.info("<信息流>穿山甲(模版)广告开始下载");
            }
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.info("<信息流>穿山甲(模版)广告下载中:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
            }
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.error("<信息流>穿山甲(模版)广告下载暂停:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
            }
            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.error("<信息流>穿山甲(模版)广告下载失败:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
            }
            @Override
            public void onInstalled(String fileName, String appName) {
                LogUtils.info("<信息流>穿山甲(模版)广告安装完成:{}, {}", fileName, appName);
            }
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogUtils.info("<信息流>穿山甲(模版)广告下载完成:{}, {}, {}", totalBytes, fileName, appName);
            }
        });
    }

    /**
     * <pre>
     * @Description 资源回收
     * @Param
     * @Return void
     * </pre>
     */
    protected void onDestroy() {
        // Also called internally on failure paths. showAd reads mActivity, so it must not be
        // called after this runs.
        mTTAdNative = null;
        if(null != mTTNativeExpressAd) {
            mTTNativeExpressAd.destroy();
            mTTNativeExpressAd = null;
        }
        mActivity = null;
        mAdId = null;
        if(null != mAdContainerView) {
            // removeAllViews clears every child of the container, not only this ad's wrapper.
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }
        mAdCallback = null;
    }
}
