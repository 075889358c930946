/*
 * Loads one self-rendered feed ad through the ad SDK, builds its view from a bundled layout and
 * places it in the caller's container, reporting each stage to an SDKAdManager.AdCallback. showAd
 * starts an asynchronous load; its listener reports load success and hands the list to
 * addNativeAdView. That method takes the first ad, fills the title, image, icon and logo, wires
 * the close button and binds the ad for impression and click tracking. The activity, container,
 * callback and chosen ad are shared fields that onDestroy clears on the UI thread; every listener
 * checks mAdCallback for null, so events arriving afterwards are not reported.
 */
package com.android.sdk.ad.mobgi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sdk.ad.R;
import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.bumptech.glide.Glide;
import com.mobgi.ads.api.AdError;
import com.mobgi.ads.api.AdSlot;
import com.mobgi.ads.api.FixedNativeAdData;
import com.mobgi.ads.api.MobgiFixedNativeAd;
import com.mobgi.ads.widget.NativeAdContainer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** 乐逗自渲染信息流广告 */
public class MobgiNative {

    private Activity mActivity;
    private String mAppId;
    private String mAdId;
    private SDKAdManager.AdCallback mAdCallback;
    /**
     * Host view that receives the inflated ad; when it is null, a loaded ad is reported as a show
     * failure instead of being shown.
     */
    private ViewGroup mAdContainerView;

    /**
     * Shorter side of the screen, so the value does not depend on orientation: a 1080 by 2340
     * screen gives 1080 either way round.
     */
    private int mScreenWidth;

    /**
     * The single ad chosen from the load result, held until onDestroy drops it.
     */
    private FixedNativeAdData mFixedNativeAdData;

    public MobgiNative(Activity activity, String appId, String adId, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        mActivity = activity;
        mAppId = appId;
        mAdId = adId;
        mAdContainerView = adContainerView;
        mAdCallback = adCallback;
        // The constructor dereferences the activity here, so it must not be given a null activity.
        int[] deviceSizes = DeviceUtils.getScreenSize(mActivity.getApplicationContext());
        mScreenWidth = Math.min(deviceSizes[0], deviceSizes[1]);
    }

    public void showAd(){
        LogUtils.info("<信息流>加载乐逗(自渲染)广告开始:{}, {}", mAppId, mAdId);
        // Asks for a single ad for this block id; addNativeAdView only ever uses the first element
        // of the result.
        AdSlot adSlot = new AdSlot.Builder().setBlockId(mAdId).setAdCount(1).build();
        MobgiFixedNativeAd.create(mActivity).load(adSlot, new MobgiFixedNativeAd.NativeAdLoadListener() {
            @Override
            public void onAdLoaded(List<FixedNativeAdData> ads) {
                LogUtils.info("<信息流>加载乐逗(自渲染)广告完成, 广告数量:{}, 广告容器:{}",
                        ads != null ? ads.size() : "NULL", mAdContainerView);
                if (mAdCallback != null) {
                    // Load success is reported before any view is built, so the caller can receive
                    // onLoadSucc followed by onShowFail when the list is empty or no container is
                    // set.
                    mAdCallback.onLoadSucc("SDK_0008");
                }
                addNativeAdView(ads);
            }

            @Override
            public void onAdError(AdError adError) {
                LogUtils.error("<信息流>加载乐逗(自渲染)广告失败:{}, {}",
                        adError != null ? adError.getErrorCode() : "-1",
                        adError != null ? adError.getErrorMsg() : "NULL");
                if (mAdCallback != null) {
                    // A null AdError is reported as code -1 with the message "NULL".
                    mAdCallback.onLoadFail(
                            adError != null ? adError.getErrorCode() : -1,
                            adError != null ? adError.getErrorMsg() : "NULL");
                }
            }
        });
    }

    private void addNativeAdView(List<FixedNativeAdData> ads){
        if (ads != null && !ads.isEmpty() && mAdContainerView != null) {
            mFixedNativeAdData = ads.get(0);
            LogUtils.info("<信息流>选中乐逗(自渲染)广告:{}, {}, {}, {}, {}",
                    mFixedNativeAdData.getTitle(),
                    mFixedNativeAdData.getDescription(),
                    mFixedNativeAdData.getIconUrl(),
                    mFixedNativeAdData.getImageUrl(),
                    mFixedNativeAdData.getAdLogo());
            LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the container as parent but attachToRoot false gives the root view
            // the container's layout params, and the addView below then attaches it exactly once.
            View adMainView = inflater.inflate(R.layout.sdk_mobgi_native_layout, mAdContainerView, false);
            mAdContainerView.addView(adMainView);
            mAdContainerView.setVisibility(View.VISIBLE);
            TextView titleTextview = adMainView.findViewById(R.id.ad_title_textview);
            // The description is used when the title is null or empty; the description view is
            // hidden, so the text never appears twice.
            titleTextview.setText(TextUtils.isEmpty(mFixedNativeAdData.getTitle()) ? mFixedNativeAdData.getDescription() : mFixedNativeAdData.getTitle());
            TextView descTextview = adMainView.findViewById(R.id.ad_desc_textview);
            descTextview.setVisibility(View.GONE);
            ImageView bigImageView = adMainView.findViewById(R.id.ad_big_imageview);
            String imageUrl = mFixedNativeAdData.getImageUrl();
            // Falls back to the first entry of the image list: an empty imageUrl with a list [a,
            // b] loads a, while an empty URL and an empty or null list leave the big image unset.
            if(TextUtils.isEmpty(imageUrl) && mFixedNativeAdData.getImageUrlList() != null && !mFixedNativeAdData.getImageUrlList().isEmpty()) {
                imageUrl = mFixedNativeAdData.getImageUrlList().get(0);
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(mActivity).load(imageUrl).into(bigImageView);
            }
            // The icon view is made visible only when an icon URL is present.
            if (!TextUtils.isEmpty(mFixedNativeAdData.getIconUrl())) {
                ImageView iconImageView = adMainView.findViewById(R.id.ad_icon_imageview);
                iconImageView.setVisibility(View.VISIBLE);
                Picasso.with(mActivity.getApplicationContext()).load(mFixedNativeAdData.getIconUrl()).into(iconImageView);
            }
            if (mFixedNativeAdData.getAdLogo() != null) {
                ImageView adLogoView = adMainView.findViewById(R.id.ad_logo_imageview);
                adLogoView.setImageBitmap(mFixedNativeAdData.getAdLogo());
            }
            ImageView closeView = adMainView.findViewById(R.id.ad_close_btn);
            // Runs on the UI thread, so onDestroy's posted work runs straight away; onClose must
            // therefore come before onDestroy, which nulls mAdCallback.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.error("<信息流>点击关闭乐逗(自渲染)广告.");
                    if (mAdContainerView != null) {
                        mAdContainerView.removeAllViews();
                    }
                    if (mAdCallback != null) {
                        mAdCallback.onClose();
                    }
                    onDestroy();
                }
            });
            ViewGroup creativeContainer = adMainView.findViewById(R.id.native_container_layout);
            List<View> clickViews = new ArrayList<>();
            // Only the creative container is passed as a click view; the SDK reports clicks on it
            // through onAdClick below.
            clickViews.add(creativeContainer);
            NativeAdContainer nativeAdContainer = adMainView.findViewById(R.id.native_ad_container);
            mFixedNativeAdData.bindAdToView(nativeAdContainer, clickViews, null, new MobgiFixedNativeAd.NativeAdInteractionListener() {
                @Override
                public void onAdShow() {
                    LogUtils.info("<信息流>乐逗(自渲染)广告展示.");
                }

                @Override
                public void onAdClick() {
                    LogUtils.info("<信息流>加载乐逗(自渲染)广告点击.");
                    if (mAdCallback != null) {
                        // Clicks are reported with a null view, whereas the template variant
                        // passes the SDK's ad view.
                        mAdCallback.onClick(null);
                    }
                }

                @Override
                public void onAdError(AdError adError) {
                    LogUtils.info("<信息流>加载乐逗(自渲染)广告展示失败:{}, {}",
                            adError != null ? adError.getErrorCode() : "-1",
                            adError != null ? adError.getErrorMsg() : "NULL");
                    if (mAdCallback != null) {
                        // For a null error the show failure carries an empty message, not the
                        // "NULL" used when the load fails.
                        mAdCallback.onShowFail(
                                adError != null ? adError.getErrorCode() : -1,
                                adError != null ? adError.getErrorMsg() : "");
                    }
                    onDestroy();
                }
            });
            // onShowSucc is sent as soon as binding is set up, before the SDK's own onAdShow, so
            // it marks the view being attached rather than an impression.
            if (mAdCallback != null) {
                mAdCallback.onShowSucc(adMainView);
            }
        } else {
            // Reached for a null or empty list or a missing container; the already sent onLoadSucc
            // is followed by this onShowFail.
            LogUtils.error("<信息流>创建乐逗(自渲染)广告View失败, 广告信息:{}, 广告容器:{}",
                    ads, mAdContainerView);
            if (mAdCallback != null) {
                mAdCallback.onShowFail(-1, "ads is empty");
            }
        }
    }

    /**
     * Posts to the UI thread because it clears views. A call after the first run has nulled
     * mActivity does nothing.
     */
    public void onDestroy(){
        LogUtils.error("<信息流>乐逗(自渲染)广告被销毁了");
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFixedNativeAdData != null) {
                    mFixedNativeAdData = null;
                }
                // Clearing mActivity is what makes the early return above take effect on later
                // calls.
                mActivity = null;
                mAdId = null;
                if (mAdContainerView != null) {
                    // Removes the ad view from the caller's container, then drops this object's
                    // reference to the container.
                    mAdContainerView.removeAllViews();
                    mAdContainerView = null;
                }
                mAdCallback = null;
            }
        });
    }

}
