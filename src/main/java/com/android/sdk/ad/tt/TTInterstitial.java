/*
 * Loads one self-rendered native ad through TTAdNative.loadNativeAd and builds its view by hand
 * from sdk_interstitial_layout. The first ad's first image is loaded with Glide into a box sized
 * from the screen and the image's aspect ratio. The layout goes into the caller's container, the
 * ad logo and download activity are set, and then bindAdListener registers the whole layout for
 * clicks and impressions. Success is reported only after all of this; failures before it report
 * onLoadFail and clicks report onClick, each followed by onDestroy, which clears the shared fields
 * and empties the container.
 */
package com.android.sdk.ad.tt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.sdk.ad.R;
import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲自渲染插屏广告
 */
public class TTInterstitial {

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
     * Only stores the references; work starts in showAd, which must be called before onDestroy
     * nulls mActivity.
     */
    public TTInterstitial(Activity activity, String adId, ViewGroup adContainerView,
                          SDKAdManager.AdCallback adCallback) {
        mActivity = activity;
        mAdId = adId;
        mAdContainerView = adContainerView;
        mAdCallback = adCallback;
    }

    // 展示广告
    public void showAd() {
        LogUtils.info("<插屏>调用展示穿山甲(自渲染)广告接口:{}", mAdId);
        // A new TTAdNative is created from the application context on each showAd call.
        mTTAdNative = TTAdMgr.getTTAdManager(mActivity.getApplicationContext())
                .createAdNative(mActivity.getApplicationContext());
        // Asks for a single ad with a preferred image size of 690 by 388.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mAdId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(690, 388)
                .setNativeAdType(2)
                .setAdCount(1)
                .build();
        // Callbacks arrive after showAd returns, so mAdCallback may already be null and is checked
        // before each use.
        mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            // 加载广告失败:如果广告加载失败,则移除
            @Override
            public void onError(int code, String msg) {
                LogUtils.error("<插屏>加载穿山甲(自渲染)广告失败:{}, {}", code, msg);
                // 加载失败回调
                if (mAdCallback != null) {
                    mAdCallback.onLoadFail(code, msg);
                }
                // 销毁
                onDestroy();
            }

            // 加载广告成功回调:如果加载广告成功,则拿到广告View,将其添加到父布局
            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                LogUtils.info("<插屏>加载穿山甲(自渲染)广告成功:{}", ads != null ? ads.size() : "NULL");
                // Any Throwable while building the view is only logged; neither onLoadSucc nor
                // onLoadFail is sent in that case.
                try {
                    TTNativeAd ad = null;
                    //判断数据合法性
                    if (ads != null && !ads.isEmpty()) {
                        ad = ads.get(0);
                    }
                    // With no ad or no image, this reports a load failure and returns.
                    if (ad == null || ad.getImageList() == null || ad.getImageList().isEmpty()) {
                        // Covers a null list, an empty list and an ad with no images alike,
                        // reporting code -1.
                        if (mAdCallback != null) {
                            mAdCallback.onLoadFail(-1, "no ad or no image");
                        }
                        onDestroy();
                        return;
                    }
                    // Only the first image is used; its width and height drive the sizing below.
                    TTImage image = ad.getImageList().get(0);
                    LogUtils.info("<插屏>穿山甲(自渲染)广告图片:{}, {}, {}",
                            image.getImageUrl(), image.getWidth(), image.getHeight());
                    // 获取屏幕尺寸
                    int[] screenSize = DeviceUtils.getScreenSize(mActivity.getApplicationContext());
                    int adViewWidth = Math.min(screenSize[0], screenSize[1]);
                    // Both dimensions take the shorter screen side, so the layout height equals
                    // the screen's narrow side, for example 1080 on a 1080 by 2340 screen.
                    int adViewHeight = Math.min(screenSize[0], screenSize[1]);
                    // 加载自渲染视图布局
                    View rootView = LayoutInflater.from(mActivity).inflate(
                            R.layout.sdk_interstitial_layout, mAdContainerView, false);
                    // The root fills the parent's width and is given that height as LinearLayout
                    // params, so the container is expected to lay it out as a LinearLayout.
                    rootView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, adViewHeight));
                    // 按图片宽高比调整广告区域尺寸
                    View adContainerView = rootView.findViewById(R.id.layout_ad_container);
                    // With a 1080 side, the image box is 918 wide; for a 690 by 388 image the
                    // height is 918 / 690 * 388, about 516.2, truncated to 516.
                    int imageViewWidth = (int)(adViewWidth * 0.85f);
                    int imageViewHeight = (int)((float)imageViewWidth  / image.getWidth() * image.getHeight());
                    adContainerView.setLayoutParams(new RelativeLayout.LayoutParams(imageViewWidth, imageViewHeight));
                    // 关闭按钮
                    ImageView closeButton = rootView.findViewById(R.id.ad_close_btn);
                    // The close button starts hidden; its listener reports onClose and tears the
                    // ad down only once the button is visible and tapped.
                    closeButton.setVisibility(View.GONE);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mAdCallback != null) {
                                mAdCallback.onClose();
                            }
                            onDestroy();
                        }
                    });
                    // 填充广告图片
                    ImageView imageView = rootView.findViewById(R.id.ad_img);
                    // Glide is tied to the activity, so the image request follows that activity's
                    // lifecycle.
                    Glide.with(mActivity).load(image.getImageUrl()).into(imageView);

                    // 将广告布局添加到容器
                    mAdContainerView.removeAllViews();
                    // The layout was inflated with attachToRoot false and is added here after
                    // clearing any earlier content.
                    mAdContainerView.addView(rootView);

                    // 显示广告logo
                    if (ad.getAdLogo() != null) {
                        // The logo view keeps its layout default when the ad supplies no logo
                        // bitmap.
                        ImageView logoView = rootView.findViewById(R.id.ad_logo_imageview);
                        logoView.setImageBitmap(ad.getAdLogo());
                    }

                    // 按交互类型处理,下载类广告(4)需设置Activity
                    switch(ad.getInteractionType()) {
                        // Types 2, 3 and 5 need no extra setup; any other type except 4 is only
                        // logged and the ad is still shown.
                        case 2:
                        case 3:
                        case 5:
                            break;
                        case 4:
                            // Download ads need the activity to start the app download.
                            ad.setActivityForDownloadApp(mActivity);
                            break;
                        default:
                            LogUtils.error("<插屏>穿山甲(自渲染)广告交互类型异常:{}", ad.getInteractionType());
                            break;
                    }

                    // 绑定交互事件
                    bindAdListener(ad, (ViewGroup)rootView);

                    // 加载成功回调
                    if (mAdCallback != null) {
                        // Reported last, after the view is in the container and listeners are
                        // bound, so a failure earlier in the try block never reaches this call.
                        mAdCallback.onLoadSucc("SDK_0003");
                    }
                } catch (Throwable throwable) {
                    LogUtils.error("<插屏>穿山甲(自渲染)广告展示异常:{}", throwable);
                }
            }
        });
    }

    // 绑定交互监听器
    private void bindAdListener(TTNativeAd ad, ViewGroup rootView) {
        // 如果是下载类型，设置下载状态回调
        if(ad.getInteractionType() == 4) {
            // Only type 4 ads get this listener; it logs download progress and install and never
            // calls mAdCallback.
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    LogUtils.info("<横幅>穿山甲(自渲染)广告开始下载.");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtils.info("<横幅>穿山甲(自渲染)广告下载中:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtils.error("<横幅>穿山甲(自渲染)广告下载暂停:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtils.error("<横幅>穿山甲(自渲染)广告下载失败:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    LogUtils.info("<横幅>穿山甲(自渲染)广告下载完成:{}, {}, {}", totalBytes, fileName, appName);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    LogUtils.info("<横幅>穿山甲(自渲染)广告安装完成:{}, {}", fileName, appName);
                }
            });
        }

        // The same root layout is both the only clickable view and the only creative view, so a
        // tap anywhere on the ad counts.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(rootView);

        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(rootView);

        // 整个广告布局既可点击,也作为创意区域
        ad.registerViewForInteraction(rootView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // The click is reported and then onDestroy empties the container, so the ad
                // disappears after any click.
                LogUtils.info("<横幅>穿山甲(自渲染)广告点击:{}", ad);
                if (mAdCallback != null) {
                    mAdCallback.onClick(view);
                }
                onDestroy();
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                // Handled like a normal click: onClick is reported and the ad is removed.
                LogUtils.info("<横幅>穿山甲(自渲染)广告点击创意按钮:{}", ad);
                if (mAdCallback != null) {
                    mAdCallback.onClick(view);
                }
                onDestroy();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                LogUtils.info("<横幅>穿山甲(自渲染)广告展示:{}", ad);
                if (mAdCallback != null) {
                    // Passes the SDK's ad view to onShowSucc, or null when the callback gives no
                    // ad.
                    mAdCallback.onShowSucc(ad != null ? ad.getAdView() : null);
                }
            }
        });
    }

    // 销毁
    protected void onDestroy() {
        // Clears every field, including mTTAdNative, so the instance cannot load again; the null
        // checks elsewhere make later SDK events no-ops.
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
