/*
 * Loads and renders one self-rendered Sogou feed ad into a given container. showAd builds an
 * AdClient for the app and slot ids and requests one ad, declaring template 103 at 620x310. On
 * success, addNativeAdView takes the first ad, inflates a layout chosen by template id (101 icon,
 * 102 three images, else big image), attaches the click listener and adds it to the container. The
 * impression is reported to both the SDK and the callback only when the view is first found
 * visible during a layout pass. onDestroy runs on every load failure as well as from the owner,
 * and it clears the container and drops references.
 */
package com.android.sdk.ad.sougou;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sdk.ad.R;
import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.evrovan.feedads.api.AdClient;
import com.evrovan.feedads.api.AdData;
import com.evrovan.feedads.api.SimpleAdMutiRequestListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 搜狗信息流(自渲染)广告实现类.
 */
public class SouGouNative {

    private Activity mActivity; // 广告上下文

    private String mAppId; // appId

    private String mAdId; // 广告位

    private int mScreenWidth; // 屏幕宽度

    private ViewGroup mAdContainerView; // 广告容器

    private SDKAdManager.AdCallback mAdCallback; // 广告回调

    private AdClient mAdClient; // 拉取广告客户端

    private View mAdMainView; // 广告主view

    private AdData mNativeAdData; // 广告数据

    /**
     * These sizes are only sent with the template request; the on-screen big image is sized from
     * the screen width instead.
     */
    private static final int BIG_IMG_WIDHT = 620; // 大图宽度

    private static final int BIG_IMG_HEIGHT = 310; // 大图高度

    public SouGouNative(Activity activity, String appId, String adId, ViewGroup adContainerView,
            SDKAdManager.AdCallback adCallback) {
        this.mActivity = activity;
        this.mAppId = appId;
        this.mAdId = adId;
        this.mAdContainerView = adContainerView;
        this.mAdCallback = adCallback;
        int[] sizeArr = DeviceUtils.getScreenSize(mActivity.getApplicationContext());
        // Taking the smaller side gives the portrait width in either orientation, e.g. 1920x1080
        // yields 1080.
        mScreenWidth = Math.min(sizeArr[0], sizeArr[1]);
    }

    /**
     * 显示广告.
     */
    public void showAd() {
        LogUtils.info("<信息流>调用展示搜狗广告接口: {}, {}", mAppId, mAdId);
        // The app id goes to pid and the slot id to mid; 103 is the only template registered here.
        mAdClient = AdClient.newClient().pid(mAppId).mid(mAdId)
                                        .addAdTemplate(103, BIG_IMG_WIDHT, BIG_IMG_HEIGHT).create();
        // Asks for exactly one ad; addNativeAdView would use only the first in any case.
        mAdClient.with(mActivity).getAd(1, new SimpleAdMutiRequestListener() {
            @Override
            public void onComplete(List<AdData> data) {
                LogUtils.info("<信息流>加载搜狗(自渲染)广告完成:{}", data != null ? data.size() : "NULL");
                // A null or empty list is reported as a load failure, just like onFail.
                if (data == null || data.isEmpty()) {
                    LogUtils.error("<信息流>加载搜狗(自渲染)广告失败.");
                    if (mAdCallback != null) {
                        mAdCallback.onLoadFail(-1, "no ads");
                    }
                    // The callback is invoked before onDestroy, because onDestroy sets it to null.
                    onDestroy();
                    return;
                }
                addNativeAdView(data);
            }

            @Override
            public void onFail(Exception e) {
                LogUtils.error("<信息流>加载搜狗(自渲染)广告失败:{}", e);
                if (mAdCallback != null) {
                    mAdCallback.onLoadFail(-1, e != null ? e.getMessage() : "NULL");
                }
                onDestroy();
            }
        });
    }

    /**
     * 按模板创建view并添加第一条广告.
     * @param data 广告数据
     */
    private void addNativeAdView(List<AdData> data) {
        // The callers pass only a non-empty list, so index 0 exists.
        mNativeAdData = data.get(0);
        LogUtils.info("<信息流>选中搜狗(自渲染)广告:{}, {}, {}, {}", 
                       mNativeAdData.getTitle(), mNativeAdData.getTemplateid(), 
                       mNativeAdData.getClient(), mNativeAdData.getImglist());
        
        // Any id other than 101 or 102, including the requested 103, falls through to the big
        // image layout.
        if (mNativeAdData.getTemplateid() == 101) {
            // 小图模板
            mAdMainView = createIconTextView();
        } else if (mNativeAdData.getTemplateid() == 102) {
            // 三图模板
            mAdMainView = createMultiImageView();
        } else {
            // 大图模板
            mAdMainView = createBigImageView();
        }

        // The listener sits on the root view, so a tap anywhere in the ad counts as a click.
        mAdMainView.setOnClickListener(mClickAdListener);

        // All three layouts must contain ad_desc_textview. The big image builder hides it, so
        // there the title shows only in ad_title_textview.
        TextView adDescTextView = mAdMainView.findViewById(R.id.ad_desc_textview);
        adDescTextView.setText(mNativeAdData.getTitle());

        mAdContainerView.addView(mAdMainView);
        mAdContainerView.setVisibility(View.VISIBLE);
        if (mAdCallback != null) {
            // Load success is reported before layout; onShowSucc follows later from the layout
            // listener.
            mAdCallback.onLoadSucc("SDK_0007");
        }

        ViewTreeObserver vto = mAdMainView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Returning here leaves the listener registered, so later layout passes retry
                // until the view becomes visible.
                if (!DrawUtils.isViewVisible(mAdMainView, false)) {
                    return;
                }
                if (mAdMainView != null) {
                    try {
                        // The listener is removed before reporting, so the impression fires only
                        // once; a failed removal is swallowed and the report still goes ahead.
                        mAdMainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (Throwable e) {
                    }
                }
                if (mNativeAdData != null) {
                    mNativeAdData.onAdImpression(mActivity);
                }
                if (mAdCallback != null) {
                    mAdCallback.onShowSucc(mAdMainView); //添加广告成功
                }
                LogUtils.info("<信息流>搜狗(自渲染)广告展示成功:{}", ((mNativeAdData != null) ? mNativeAdData.getTitle() : "NULL"));
            }
        });
    }
    
    /**
     * Builds the big image layout: logo and description hidden, title set, image sized to the
     * screen and loaded from the first URL.
     */
    private View createBigImageView() {
        // 大图模板
        LayoutInflater inflater = 
                (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bigImgView = inflater.inflate(R.layout.sdk_native_layout, null, false);

        View adLogoImageView = bigImgView.findViewById(R.id.ad_logo_imageview);
        adLogoImageView.setVisibility(View.GONE);

        TextView adTextView = bigImgView.findViewById(R.id.ad_title_textview);
        adTextView.setText(mNativeAdData.getTitle());

        View adDescTextView = bigImgView.findViewById(R.id.ad_desc_textview);
        adDescTextView.setVisibility(View.GONE);

        // 大图view宽度
        int largeImgWidth = mScreenWidth - 2 * DrawUtils.calculateWidth(mActivity.getApplicationContext(), 20);
        // 大图view高度
        int largeImgHeight = (int) (largeImgWidth * 0.5f);
        // Width is the screen width minus two side margins and height is half of it; if
        // calculateWidth returns 60, 1080 - 120 = 960 wide and 480 high.
        ImageView bigImgView0 = bigImgView.findViewById(R.id.ad_big_imageview);
        bigImgView0.setLayoutParams(new RelativeLayout.LayoutParams(largeImgWidth, largeImgHeight));

        RelativeLayout bigImgLayout = bigImgView.findViewById(R.id.ad_big_image_layout);
        // The wrapper gets LinearLayout params and the image RelativeLayout params, since each
        // type must match that view's parent in the inflated layout.
        bigImgLayout.setLayoutParams(new LinearLayout.LayoutParams(largeImgWidth, largeImgHeight));

        // Only the first URL is used; a null or empty URL leaves the image view blank.
        String url = mNativeAdData.getImglist()[0];
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(mActivity.getApplicationContext()).load(Uri.parse(url))
                   .into(bigImgView0, new Callback() {
                // The Picasso callback only logs, so a failed image does not change what is
                // reported to the ad callback.
                @Override
                public void onSuccess() {
                    LogUtils.info("<信息流>加载搜狗(自渲染)广告图片成功.");
                }

                @Override
                public void onError() {
                    LogUtils.error("<信息流>加载搜狗(自渲染)广告图片失败.");
                }
            });
        }
        return bigImgView;
    }
    
    /**
     * Fills up to three image views in list order: URLs beyond the third are ignored, and with
     * fewer URLs the remaining views stay empty. RGB_565 uses two bytes per pixel.
     */
    private View createMultiImageView() {
        // 三图模板
        LayoutInflater inflater = 
                (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View multiImgView = inflater.inflate(R.layout.sdk_native_multi_image_layout, null, false);

        View specialTextview = multiImgView.findViewById(R.id.ad_textview);
        specialTextview.setVisibility(View.GONE);
        String[] imgs = mNativeAdData.getImglist();
        for (int i = 0; i < imgs.length; i++) {
            if (i == 0) {
                ImageView imageView = multiImgView.findViewById(R.id.three_img_one_imageview);
                Picasso.with(mActivity.getApplicationContext())
                        .load(imgs[i]).config(Bitmap.Config.RGB_565).into(imageView);
            } else if (i == 1) {
                ImageView imageView = multiImgView.findViewById(R.id.three_img_two_imageview);
                Picasso.with(mActivity.getApplicationContext())
                        .load(imgs[i]).config(Bitmap.Config.RGB_565).into(imageView);
            } else if (i == 2) {
                ImageView imageView = multiImgView.findViewById(R.id.three_img_three_imageview);
                Picasso.with(mActivity.getApplicationContext())
                        .load(imgs[i]).config(Bitmap.Config.RGB_565).into(imageView);
            }
        }
        return multiImgView;
    }

    /**
     * Builds the small template, which shows the first URL as an icon and hides ad_textview.
     */
    private View createIconTextView() {
        // 小图模板
        LayoutInflater inflater = 
                (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View iconView = inflater.inflate(R.layout.sdk_native_icon_text_layout, null, false);

        View specialTextview = iconView.findViewById(R.id.ad_textview);
        specialTextview.setVisibility(View.GONE);

        String url = mNativeAdData.getImglist()[0];
        if (!TextUtils.isEmpty(url)) {
            ImageView imageView = iconView.findViewById(R.id.icon_imageview);

            Picasso.with(mActivity.getApplicationContext())
                    .load(url).config(Bitmap.Config.RGB_565).into(imageView);
        }
        return iconView;
    }
    
    /**
     * 点击回调.
     */
    private View.OnClickListener mClickAdListener = new View.OnClickListener() {
        // The SDK is told of the click first, then the callback; both are null-checked because
        // onDestroy may already have cleared them.
        @Override
        public void onClick(View v) {
            LogUtils.info("<信息流>点击搜狗(自渲染)广告:{}", v);
            if (mNativeAdData != null) {
                mNativeAdData.onAdClick(mActivity);
            }
            if (mAdCallback != null) {
                mAdCallback.onClick(v);
            }
        }
    };

    /**
     * 销毁.
     */
    public void onDestroy() {
        LogUtils.error("<信息流>搜狗(自渲染)广告被销毁了");

        // Removing all views from the container also detaches mAdMainView; after this the
        // callbacks find mAdCallback null and report nothing further.
        mAdClient = null;
        mActivity = null;
        mAdId = null;
        if (mAdContainerView != null) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }
        mAdCallback = null;
    }
    
}
