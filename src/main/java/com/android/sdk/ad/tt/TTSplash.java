/*
 * Loads a splash ad with a 3000 time limit. If the caller's container is visible when the ad
 * arrives, it replaces the container's contents with the splash view plus a small bottom-left
 * label and reports onShowSucc. Load errors and timeouts report onLoadFail and release the
 * instance. Skipping or the end of the countdown reports onClose and releases it as well.
 * onDestroy empties the container and drops the activity, ad ID and callback, and showAd relies on
 * that activity.
 */
package com.android.sdk.ad.tt;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * <pre>
 * Class TTSplash : 穿山甲开屏广告
 * @Description 穿山甲开屏广告
 * </pre>
 */
public class TTSplash {

    private Activity mActivity; // 上下文
    private String mAdId;
// 广告ID
    private ViewGroup mAdContainerView; // 广告容器
    /**
     * Nulled by onDestroy, after which no further events reach the caller.
     */
    private SDKAdManager.AdCallback mAdCallback; // 广告回调

    /**
     * <pre>
     * @Description 构造开屏广告
     * @Param Activity - 基类上下文
     * @Param adId - 广告ID
     * @Param ViewGroup - 广告容器
     * @Param AdCallback - 广告回调
     * </pre>
     */
    public TTSplash(Activity mActivity, String mAdId, ViewGroup mAdContainerView, SDKAdManager.AdCallback mAdCallback) {
        this.mActivity = mActivity;
        this.mAdId = mAdId;
        this.mAdContainerView = mAdContainerView;
        this.mAdCallback = mAdCallback;
    }

    /**
     * <pre>
     * @Description 展示开屏广告
     * @Param
     * @Return void
     * </pre>
     */
    public void showAd() {
        LogUtils.info("<开屏>调用展示穿山甲(自渲染)广告接口:" + mAdId);
        // The third argument, 3000, is the time limit given to the SDK for this load; its expiry
        // arrives as onTimeout.
        TTAdMgr.getTTAdManager(mActivity.getApplicationContext()).createAdNative(mActivity.getApplicationContext()).loadSplashAd(
                new AdSlot.Builder().setCodeId(mAdId)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920).build(), new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // A load error forwards the SDK code and message, then empties the
                        // container and releases the references.
                        LogUtils.error("<开屏>拉取穿山甲(自渲染)广告失败:" + code + ", " + message);
                        if(null != mAdCallback) {
                            mAdCallback.onLoadFail(code, message);
                        }
                        onDestroy();
                    }
                    @Override
                    public void onTimeout() {
                        // A timeout is reported as onLoadFail(-1, "timeout") and released like an
                        // error.
                        LogUtils.error("<开屏>拉取穿山甲(自渲染)广告超时.");
                        if(null != mAdCallback) {
                            mAdCallback.onLoadFail(-1, "timeout");
                        }
                        onDestroy();
                    }
                    @Override
                    public void onSplashAdLoad(TTSplashAd mTTSplashAd) {
                        // When the container is null or not visible, the loaded ad is dropped
                        // silently: no callback fires and onDestroy is not called.
                        LogUtils.info("<开屏>拉取穿山甲(自渲染)广告成功:" + (null != mAdContainerView ? mAdContainerView.getVisibility() == View.VISIBLE : "NULL"));
                        // 仅在容器可见时展示
                        if(null != mAdContainerView && mAdContainerView.getVisibility() == View.VISIBLE) {
                            // 清空容器
                            mAdContainerView.removeAllViews();
                            // 容器布局
                            final RelativeLayout mContainerRLay = new RelativeLayout(mActivity.getApplicationContext());
                            // The SDK's splash view is added first, so the label added after it
                            // draws on top.
                            mContainerRLay.addView(mTTSplashAd.getSplashView());
                            // 角标
                            final TextView mTextView = new TextView(mActivity.getApplicationContext());
                            // ARGB colour with 0x90 alpha over mid grey, giving a semi-transparent
                            // label background.
                            mTextView.setBackgroundColor(Color.parseColor("#90666666"));
                            final int mPad = DrawUtils.calculateWidth(mActivity.getApplicationContext(), 2);
                            mTextView.setPadding(mPad, mPad, mPad, mPad);
                            mTextView.setGravity(Gravity.CENTER);
                            mTextView.setText("广告");
                            mTextView.setTextColor(Color.parseColor("#FFFFFF"));
                            final RelativeLayout.LayoutParams mTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Together with the next rule, this pins the label to the bottom-left
                            // corner of the wrapper.
                            mTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            mTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mTextView.setLayoutParams(mTextLayoutParams);
                            // 将角标添加到容器中
                            mContainerRLay.addView(mTextView);
                            // The container was emptied above, so this wrapper becomes its only
                            // child.
                            mAdContainerView.addView(mContainerRLay);
                            // 展示成功回调
                            if(null != mAdCallback) {
                                // Reported as soon as the views are attached, not when the SDK
                                // confirms the impression in onAdShow.
                                mAdCallback.onShowSucc(mContainerRLay);
                            }
                            // 设置广告事件监听
                            mTTSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {
                                    // Clicks are only logged; the AdCallback gets no onClick from
                                    // splash ads.
                                    LogUtils.info("<开屏>点击穿山甲(自渲染)广告:" + type);
                                }
                                @Override
                                public void onAdShow(View view, int type) {
                                    LogUtils.info("<开屏>展示穿山甲(自渲染)广告:" + type);
                                }
                                @Override
                                public void onAdSkip() {
                                    // A skip reports onClose, then onDestroy empties the
                                    // container, which removes the splash from the screen.
                                    LogUtils.info("<开屏>跳过穿山甲(自渲染)广告.");
                                    if(null != mAdCallback) {
                                        mAdCallback.onClose();
                                    }
                                    onDestroy();
                                }
                                @Override
                                public void onAdTimeOver() {
                                    // The end of the countdown is handled exactly like a skip.
                                    LogUtils.info("<开屏>穿山甲(自渲染)广告倒计时结束.");
                                    if(null != mAdCallback) {
                                        mAdCallback.onClose();
                                    }
                                    onDestroy();
                                }
                            });
                        }
                    }
                }, 3000);
    }

    /**
     * <pre>
     * @Description 资源回收
     * @Param
     * @Return void
     * </pre>
     */
    public void onDestroy() {
        // removeAllViews takes out everything in the container, including the splash wrapper. The
        // SDK ad object is not kept after load, so nothing else is released.
        LogUtils.error("<开屏>穿山甲(自渲染)广告被销毁了");
        mActivity = null;
        mAdId = null;
        if(null != mAdContainerView) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }
        mAdCallback = null;
    }
}
