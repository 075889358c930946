/*
 * Loads one self-rendered banner from the ad SDK and draws it into a container the caller
 * supplies. showAd builds an AdSlot and starts an asynchronous load. The listener then inflates
 * the banner layout, sizes it from the first image, loads that image with Glide, swaps it into the
 * container and registers it for clicks and impressions through bindAdListener. Results reach the
 * host only through the AdCallback. The error, close and click paths all end in onDestroy, which
 * empties the container and drops every reference, so one instance serves one request.
 */
package com.android.sdk.ad.tt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class TTBanner {
    private Activity mActivity;
    private String mAdId;
    private ViewGroup mAdContainerView;
    private SDKAdManager.AdCallback mAdCallback;
    /**
     * Created again on each showAd call from the manager that TTAdMgr initialised.
     */
    private TTAdNative mTTAdNative;

    public TTBanner(Activity activity, String adId, ViewGroup adContainer, SDKAdManager.AdCallback adCallback) {
        mActivity = activity;
        mAdId = adId;
        mAdContainerView = adContainer;
        mAdCallback = adCallback;
    }

    public void showAd() {
        LogUtils.info("<横幅>调用展示穿山甲(自渲染)广告接口:{}", mAdId);
        // getTTAdManager returns null until TTAdMgr has run createInstance, so this depends on
        // being reached through a TTAdMgr show method.
        mTTAdNative = TTAdMgr.getTTAdManager(mActivity.getApplicationContext()).createAdNative(mActivity.getApplicationContext());
        // Requests a single banner-type native ad with an accepted image size of 690x388.
        AdSlot slot = new AdSlot.Builder().setCodeId(mAdId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(690, 388)
                .setNativeAdType(AdSlot.TYPE_BANNER)
                .setAdCount(1)
                .build();     //请求原生广告
        mTTAdNative.loadNativeAd(slot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.error("<横幅>加载穿山甲(自渲染)广告失败:{}, {}", code + ", " + message);
                // After the error is reported, onDestroy clears the container and drops the
                // callback, so nothing more reaches the host from this instance.
                if (null != mAdCallback) mAdCallback.onLoadFail(code, message);
                onDestroy();
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                LogUtils.info("<横幅>加载穿山甲(自渲染)广告成功:" + (null != ads ? ads.size() : "NULL"));
                TTNativeAd ad;
                try {
                    // Only the first ad and its first image are used. A null or empty list, or an
                    // ad without images, goes to the onShowFail branch below rather than to
                    // onLoadFail.
                    ad = null != ads && !ads.isEmpty() ? ads.get(0) : null;
                    if (null != ad && null != ad.getImageList() && !ad.getImageList().isEmpty()) {
                        TTImage image = ad.getImageList().get(0);
                        LogUtils.info("<横幅>穿山甲(自渲染)广告图片:" + image.getImageUrl() + ", " + image.getWidth() + ", " + image.getHeight());

						// Inflated against the container to get its layout parameters but not
						// attached, so it can be added after the old children are removed.
						View bannerView = LayoutInflater.from(mActivity).inflate(R.layout.sdk_banner_layout, mAdContainerView, false);
                        int[] screendSize = DeviceUtils.getScreenSize(mActivity);
						// The shorter screen side serves as the width in either orientation, and
						// the height keeps the image's aspect ratio: with a screen 1080 wide and a
						// 690x388 image, 1080 / 690 * 388 is about 607.3, cast down to 607 pixels.
						int screenWidth = Math.min(screendSize[0], screendSize[1]);
                        bannerView.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, (int)(screenWidth / (float) image.getWidth() * image.getHeight())));

						bannerView.findViewById(R.id.ad_close_btn).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The host is told first, because onDestroy then nulls mAdCallback
								// and removes the banner.
								if (null != mAdCallback) mAdCallback.onClose();
								onDestroy();
							}
						});
						ImageView adImage = bannerView.findViewById(R.id.ad_img);
                        Glide.with(mActivity).load(image.getImageUrl()).into(adImage);
					
						// Clears whatever the container held before adding the new banner, so it
						// shows only this banner.
						mAdContainerView.removeAllViews();
						mAdContainerView.addView(bannerView);
                        if (ad.getAdLogo() != null) ((ImageView)bannerView.findViewById(R.id.ad_logo_imageview)).setImageBitmap(ad.getAdLogo());

                        // Types 2, 3 and 5 need no extra setup; any other value besides 4 is only
                        // logged, and the banner is still shown.
                        switch (ad.getInteractionType()) {
                            case 2:
                            case 3:
                            case 5:
                                break;
                            case 4:
                                //允许app下载类广告投放时下载的app，都会走到该处
                                ad.setActivityForDownloadApp(mActivity);
                                break;
                            default:
                                LogUtils.error("<横幅>穿山甲(自渲染)广告交互类型异常: " + ad.getInteractionType());
                        }

                        // Registration happens after the view is in the container; onLoadSucc and
                        // onShowSucc are sent together only once every setup step has run without
                        // throwing.
                        bindAdListener(ad, (ViewGroup)bannerView);

                        if (null != mAdCallback) mAdCallback.onLoadSucc("SDK_0003");
                        if (null != mAdCallback) mAdCallback.onShowSucc(bannerView);
                    } else {
                        if (null != mAdCallback) mAdCallback.onShowFail(-1, "image is empty");
                    }
                } catch (Throwable e) {
                    LogUtils.error("<横幅>穿山甲(自渲染)广告展示失败", e);
                    if (null != mAdCallback) mAdCallback.onShowFail(-1, "error");
                }
            }
        });
    }

    private void bindAdListener(TTNativeAd ad, ViewGroup adContainerView) {
        // The download listener is attached only for interaction type 4, the same case that got
        // setActivityForDownloadApp above; its callbacks only log.
        if (ad.getInteractionType() == 4) {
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
                public void onInstalled(String fileName, String appName) {
                    LogUtils.info("<横幅>穿山甲(自渲染)广告安装完成:{}, {}", fileName, appName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    LogUtils.info("<横幅>穿山甲(自渲染)广告下载完成:{}, {}, {}", totalBytes, fileName, appName);
                }
            });
        }

        // The whole banner is both the click area and the creative area, so the SDK treats a tap
        // anywhere on it as an ad click.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adContainerView);

        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(adContainerView);

        ad.registerViewForInteraction(adContainerView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                LogUtils.info("<横幅>穿山甲(自渲染)广告点击:{}", ad);
                if (null != mAdCallback) mAdCallback.onClick(view);
                // Every click closes the banner, and onDestroy runs only after the host has been
                // told about the click.
                TTBanner.this.onDestroy();
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                LogUtils.info("<横幅>穿山甲(自渲染)广告点击创意按钮:{}", ad);
                if (null != mAdCallback) mAdCallback.onClick(view);
                TTBanner.this.onDestroy();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                LogUtils.info("<横幅>穿山甲(自渲染)广告展示:" + ad);
            }
        });

    }

    /**
     * Repeated calls, such as a click after a close, pass without error thanks to the container
     * null check. Afterwards every callback in this instance finds mAdCallback null and skips it.
     */
    protected void onDestroy() {
        mTTAdNative = null;
        mActivity = null;
        mAdId = null;
        if (null != mAdContainerView) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }
        mAdCallback = null;
    }
}
