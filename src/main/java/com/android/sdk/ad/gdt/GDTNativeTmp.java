/*
 * Loads one GDT template (express) native ad and shows it inside a container view, reporting each
 * stage to an SDKAdManager.AdCallback. showAd creates the loader with full width and automatic
 * height and sets muted Wi-Fi autoplay for video. It then requests a single ad. On load, the first
 * ad view is wrapped in a new RelativeLayout, rendered and attached to the container. On render
 * success, the callback receives that wrapper. No ad, an empty load, a render failure and a close
 * each call onDestroy, which releases the view and references on the UI thread.
 */
package com.android.sdk.ad.gdt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 广点通 Native 广告.
 * 对应的类型:SDK_0001, Native(模板) 广告
 */
public class GDTNativeTmp {
    private Activity mActivity;
    private String mAppId;
    private String mAdId;
    private ViewGroup mAdContainerView;
    private SDKAdManager.AdCallback mAdCallback;
    private NativeExpressAD mNativeExpressAD;
    private NativeExpressADView mNativeExpressADView;

    public GDTNativeTmp(Activity activity, String appId, String adId, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        this.mActivity = activity;
        this.mAppId = appId;
        this.mAdId = adId;
        this.mAdContainerView = adContainerView;
        this.mAdCallback = adCallback;
    }

    /**
     * 显示广点通广告
     */
    public void showAd() {
        LogUtils.info("<信息流>调用展示广点通(模版)广告接口:{}, {}", mAppId, mAdId);
        mNativeExpressAD = new NativeExpressAD(mActivity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), mAppId, mAdId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtils.error("<信息流>加载广点通(模版)广告失败:{}", adError != null ? adError.getErrorCode() : "NULL", adError != null ? adError.getErrorMsg() : "NULL");
                if (mAdCallback != null) {
                    mAdCallback.onLoadFail(adError != null ? adError.getErrorCode() : -1, adError != null ? adError.getErrorMsg() : "NULL");
                }
                // After a load failure, the listener clears everything, so showAd must not be
                // relied on again with this instance.
                onDestroy();
            }
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                LogUtils.info("<信息流>加载广点通(模版)广告完成:{}", list != null ? list.size() : "NULL");
                // An empty or null list is treated as a load failure with code -1.
                if (list == null || list.isEmpty()) {
                    //加载广告失败
                    if (mAdCallback != null) {
                        mAdCallback.onLoadFail(-1, "no ads");
                    }
                    onDestroy();
                } else {
                    //取第一个广告
                    if (mAdCallback != null) {
                        mAdCallback.onLoadSucc("SDK_0001");
                    }
                    mNativeExpressADView = list.get(0);
                    //创建RelativeLayout将广告模版View添加其中
                    RelativeLayout relativeLayout = new RelativeLayout(mActivity.getApplicationContext());
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and content
                    // height.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
                    relativeLayout.setLayoutParams(layoutParams);
                    // The ad view must be added to the wrapper before rendering, so that
                    // getParent() in onRenderSuccess returns the wrapper.
                    relativeLayout.addView(mNativeExpressADView);
                    // 渲染广告view
                    mNativeExpressADView.render();
                    //广告展示
                    if (mAdContainerView != null) {
                        // A null container skips attaching; the callback receives the view once
                        // it has rendered.
                        mAdContainerView.setVisibility(View.VISIBLE);
                        mAdContainerView.addView(relativeLayout);
                    }
                }
            }
            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtils.error("<信息流>渲染广点通(模版)广告失败:{}", nativeExpressADView);
                if (mAdCallback != null) {
                    mAdCallback.onShowFail(-1, "渲染失败");
                }
                onDestroy();
            }
            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtils.info("<信息流>渲染广点通(模版)广告成功:{}", nativeExpressADView);
                //回调成功
                if (mAdCallback != null) {
                    // The wrapper RelativeLayout, not the ad view itself, is handed to the
                    // callback.
                    mAdCallback.onShowSucc((View) nativeExpressADView.getParent());
                }
            }
            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtils.info("<信息流>曝光广点通(模版)广告:{}", nativeExpressADView);
            }
            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtils.info("<信息流>点击广点通(模版)广告:{}", nativeExpressADView);
                if (mAdCallback != null) {
                    // Unlike the self-rendered ad, the clicked ad view is passed to the callback.
                    mAdCallback.onClick(nativeExpressADView);
                }
            }
            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtils.info("<信息流>关闭广点通(模版)广告:{}", nativeExpressADView);
                if (mAdCallback != null) {
                    // Closing notifies the callback, then releases the ad view and held references.
                    mAdCallback.onClose();
                }
                onDestroy();
            }
            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtils.info("<信息流>点击广点通(模版)广告离开App:{}", nativeExpressADView);
            }
            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                LogUtils.info("<信息流>点击广点通(模版)广告打开落地页:{}", nativeExpressADView);
            }
            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                LogUtils.info("<信息流>点击广点通(模版)广告关闭落地页:{}", nativeExpressADView);
            }
        });
        //设置具体广告位视频的播放配置
        mNativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build());
        // 加载一条广告
        mNativeExpressAD.loadAD(1);
    }

    /** 销毁 */
    private void onDestroy() {
        // onDestroy is private and only runs from listener events. If mActivity is already null,
        // the call does nothing.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.info("<信息流>注销广点通(模版)广告");
                    if (mNativeExpressAD != null) {
                        // The loader reference is only dropped; destroy() is called only on the ad
                        // view.
                        mNativeExpressAD = null;
                    }
                    if (mNativeExpressADView != null) {
                        //调用destroy()方法以及时销毁广告
                        mNativeExpressADView.destroy();
                        mNativeExpressADView = null;
                    }
                    //对象释放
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
