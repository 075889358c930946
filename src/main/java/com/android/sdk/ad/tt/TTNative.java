/*
 * Loads a self-rendered feed ad and builds its view by hand from the ad's materials. showAd starts
 * an asynchronous feed request. On success it reports load success and passes the list to
 * addNativeAdView. That method inflates sdk_native_layout into the container, fills in the title,
 * a banner sized to the screen width, the logo and the icon, wires the close button, and registers
 * the view for click tracking. For download ads it also sets a progress listener, and it reports
 * show success at the end. An empty list, a missing container, a failed banner load and the close
 * button each report to AdCallback and then call onDestroy, which empties the container and clears
 * the fields.
 */
package com.android.sdk.ad.tt;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sdk.ad.R;
import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲自渲染广告实现.
 */
public class TTNative {

    private TTAdNative mTTAdNative;

    private Activity mActivity;

    private String mAdId;

    private ViewGroup mAdContainerView;

    private SDKAdManager.AdCallback mAdCallback;

    private TTFeedAd mTTFeedAd;

    /**
     * Set once in the constructor and used for every image size calculation.
     */
    private int mScreenWidth;

    public TTNative(Activity activity, String adId, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        this.mActivity = activity;
        this.mAdId = adId;
        this.mAdContainerView = adContainerView;
        this.mAdCallback = adCallback;

        int[] screenSize = DeviceUtils.getScreenSize(mActivity.getApplicationContext());
        // The shorter side is used, so sizing follows the portrait width even if the object is
        // built in landscape; a 1920x1080 screen gives 1080 in either orientation.
        mScreenWidth = Math.min(screenSize[0], screenSize[1]);
    }

    public void showAd() {
        LogUtils.info("<信息流>调用展示穿山甲(自渲染)广告接口:{}", mAdId);
        //创建TTAdNative对象
        mTTAdNative = TTAdMgr.getTTAdManager(mActivity.getApplicationContext()).createAdNative(mActivity.getApplicationContext());
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mAdId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(690,388)
                .setAdCount(3)
                .build();
        //请求feed广告，加载到广告后，拿到广告素材自定义渲染
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            // Unlike the empty-list path, this only reports the error and does not call onDestroy.
            @Override
            public void onError(int code, String message) {
                LogUtils.error("<信息流>加载穿山甲(自渲染)广告失败:{}, {}", code, message);
                if (mAdCallback != null) {
                    mAdCallback.onLoadFail(code, message);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                LogUtils.info("<信息流>加载穿山甲(自渲染)广告成功:" + (ads != null ? ads.size() : "NULL"));
                if (ads == null || ads.isEmpty()) {
                    if (mAdCallback != null) {
                        mAdCallback.onLoadFail(-1, "no ads");
                    }
                    onDestroy();
                    return;
                }
                if (mAdCallback != null) {
                    mAdCallback.onLoadSucc("SDK_0003");
                }
                // Load success is already reported here, so onShowFail can still follow if
                // building the view fails.
                addNativeAdView(ads);
            }
        });
    }

    /**
     * Builds and shows the view for the first ad, or reports onShowFail with code -1 and an empty
     * message when there is no ad or no container.
     */
    private void addNativeAdView(List<TTFeedAd> ads) {
        // The container is null once onDestroy has run, for example after the close button.
        if (ads == null || ads.isEmpty() || mAdContainerView == null) {
            LogUtils.error("<信息流>创建穿山甲(自渲染)广告View失败, 广告信息:{}, 广告容器:{}", ads, mAdContainerView);
            if (mAdCallback != null) {
                mAdCallback.onShowFail(-1, "");
            }
            onDestroy();
            return;
        }

        mTTFeedAd = ads.get(0);

        TTImage imageBanner = null;
        // imageBanner stays null when the ad has no images; the banner load is then skipped and
        // the image height falls back to wrap content.
        if (mTTFeedAd.getImageList() != null && !mTTFeedAd.getImageList().isEmpty()) {
            imageBanner = mTTFeedAd.getImageList().get(0);
        }

        LogUtils.info("<信息流>选中穿山甲(自渲染)广告:{}, {}, {}, {}, {}, {}",
                mTTFeedAd.getTitle(), mTTFeedAd.getDescription(), mTTFeedAd.getIcon(),
                imageBanner != null ? imageBanner.getImageUrl() : "NULL",
                mTTFeedAd.getSource(), mTTFeedAd.getAdLogo());

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so Android ignores its root layout attributes and
        // addView applies default layout params.
        View adView = inflater.inflate(R.layout.sdk_native_layout, null, false);

        mAdContainerView.addView(adView);
        mAdContainerView.setVisibility(View.VISIBLE);

        //标题
        TextView titleView = adView.findViewById(R.id.ad_title_textview);
        // If the title is empty, the description is shown in its place.
        titleView.setText(TextUtils.isEmpty(mTTFeedAd.getTitle()) ? mTTFeedAd.getDescription() : mTTFeedAd.getTitle());

        //描述
        TextView descView = adView.findViewById(R.id.ad_desc_textview);
        // The description view is always hidden; the description can only appear as the title
        // fallback.
        descView.setVisibility(View.GONE);

        // These stay 0 when there is no banner, which leaves the height below at WRAP_CONTENT.
        int imgWidth = 0;
        int imgHeight = 0;
        if (imageBanner != null) {
            imgWidth = imageBanner.getWidth();
            imgHeight = imageBanner.getHeight();
        }


        //大图片
        int adImageWidth = mScreenWidth - DrawUtils.calculateWidth(mActivity.getApplicationContext(), 20) * 2;
        // The height keeps the banner's aspect ratio. For example, a 690x388 banner drawn 1000px
        // wide gives 1000 / 690 * 388 ≈ 562px. If either banner dimension is unknown, the height
        // wraps the loaded image.
        int adImageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (imgWidth > 0 && imgHeight > 0) {
            adImageHeight = (int)(((float)adImageWidth / imgWidth) * imgHeight);
        }
        ImageView adBigImage = adView.findViewById(R.id.ad_big_imageview);
        RelativeLayout.LayoutParams adBigImageParams = new RelativeLayout.LayoutParams(
                adImageWidth, adImageHeight);
        // The ImageView and the layout around it get the same size. Each uses the LayoutParams
        // class of its own parent, RelativeLayout for the image and LinearLayout for the layout.
        adBigImage.setLayoutParams(adBigImageParams);
        RelativeLayout bigImageLayout = adView.findViewById(R.id.ad_big_image_layout);
        bigImageLayout.setLayoutParams(new LinearLayout.LayoutParams(
                adImageWidth, adImageHeight));
        String imageUrl = imageBanner != null ? imageBanner.getImageUrl() : null;
        if (!TextUtils.isEmpty(imageUrl)) {
            RequestCreator request = Picasso.with(mActivity.getApplicationContext())
                    .load(Uri.parse(imageUrl));
            // The check only passes when the height was computed from known banner dimensions, so
            // imgWidth is nonzero in the division. The bitmap is scaled to the full screen width;
            // for a 690x388 banner and a width of 1080 this gives 388 / 690 * 1080 ≈ 607px high.
            if (adImageWidth > 0 && adImageHeight > 0) {
                request.resize(mScreenWidth, (int) ((float) imgHeight / imgWidth * mScreenWidth));
            }
            // Picasso loads asynchronously, so onError can fire after onShowSucc has already been
            // sent at the end of this method; it then tears down the view that was shown.
            request.into(adBigImage, new Callback() {
                @Override
                public void onSuccess() {
                    LogUtils.info("<信息流>加载穿山甲(自渲染)广告图片成功.");
                }
                @Override
                public void onError() {
                    LogUtils.info("<信息流>加载穿山甲(自渲染)广告图片失败.");
                    if (mAdCallback != null) {
                        mAdCallback.onShowFail(-1, "加载穿山甲(自渲染)图片失败");
                    }
                    onDestroy();
                }
            });
        }

        //广告logo
        if (mTTFeedAd.getAdLogo() != null) {
            ((ImageView) adView.findViewById(R.id.ad_logo_imageview)).setImageBitmap(mTTFeedAd.getAdLogo());
        }

        // The icon is optional, and a failed icon load is neither reported nor fatal.
        TTImage icon = mTTFeedAd.getIcon();
        if (icon != null && !TextUtils.isEmpty(icon.getImageUrl()) ) {
            Picasso.with(mActivity.getApplicationContext())
                    .load(icon.getImageUrl())
                    .into((ImageView)adView.findViewById(R.id.ad_icon_imageview));
        }

        // Closing empties the container, reports onClose and then releases everything through
        // onDestroy.
        ImageView closeBtn = adView.findViewById(R.id.ad_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.error("<信息流>点击关闭穿山甲(自渲染)广告.");
                if (mAdContainerView != null) {
                    mAdContainerView.removeAllViews();
                }
                if (mAdCallback != null) {
                    mAdCallback.onClose();
                }
                onDestroy();
            }
        });

        // The whole inflated view is the click area; no separate creative views are passed, hence
        // the null argument.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adView);
        mTTFeedAd.registerViewForInteraction(mAdContainerView, clickViews, null,
                new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                LogUtils.info("<信息流>点击穿山甲(自渲染)广告:{}, {}", view, ad);
                if (mAdCallback != null) {
                    mAdCallback.onClick(view);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                LogUtils.info("<信息流>点击穿山甲(自渲染)广告创意按钮:{}, {}", view, ad);
                if (mAdCallback != null) {
                    mAdCallback.onClick(view);
                }
            }

            // The impression is only logged; show success is instead reported synchronously at the
            // end of addNativeAdView.
            @Override
            public void onAdShow(TTNativeAd ad) {
                LogUtils.info("<信息流>穿山甲(自渲染)广告展示:{}", ad );

            }
        });
        // 下载类广告(交互类型4)设置下载监听
        if (mTTFeedAd.getInteractionType() == 4) {
            // The activity is passed to the ad only for download ads, together with a listener
            // that just logs progress.
            mTTFeedAd.setActivityForDownloadApp(mActivity);
            mTTFeedAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    LogUtils.info("<信息流>穿山甲(自渲染)广告开始下载.");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtils.info("<信息流>穿山甲(自渲染)广告下载中:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtils.error("<信息流>穿山甲(自渲染)广告下载暂停:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtils.error("<信息流>穿山甲(自渲染)广告下载失败:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    LogUtils.info("<信息流>穿山甲(自渲染)广告安装完成:{}, {}", fileName, appName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    LogUtils.info("<信息流>穿山甲(自渲染)广告下载完成:{}, {}, {}", totalBytes, fileName, appName);
                }
            });
        }
        // This runs as soon as the views are set up, before the banner and icon images finish
        // loading.
        if (mAdCallback != null) {
            mAdCallback.onShowSucc(adView);
        }
    }

    /**
     * After this mAdCallback is null, so any later click or image callbacks are dropped by their
     * null checks.
     */
    protected void onDestroy() {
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
