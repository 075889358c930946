/*
 * Requests Baidu native feed ads and renders the first one returned into the given container using
 * a bundled layout. showAd builds the SDK request with a listener, and on load addNativeAdView
 * inflates the layout and fills in the title. It sizes the big image and loads it with Picasso,
 * loads the logo and icon, and wires the click and close handlers. It then records the impression
 * and reports success. A load failure, an empty result, an image error and the close button all
 * end in onDestroy. That call releases the SDK object and clears the container and callback, so
 * later events on this instance reach nobody.
 */
package com.android.sdk.ad.baidu;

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
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * @desc : 百度信息流广告(自渲染)
 */
public class BaiDuNative {

    private Context                 mContext;
    private String                  mAdId;
    private ViewGroup               mAdContainerView;
    private SDKAdManager.AdCallback mAdCallback;
    private BaiduNative             mBaiduNative;
    private NativeResponse          mNativeResponse;
    /**
     * Shorter screen side, used as the ad width so the layout does not depend on orientation.
     */
    private int                     mScreenWidth;

    public BaiDuNative(Context context, String adId, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        mContext = context;
        mAdId = adId;
        mAdContainerView = adContainerView;
        mAdCallback = adCallback;

        //获取屏幕尺寸(宽,高)
        int[] screenSizes = DeviceUtils.getScreenSize(mContext);
        // A 1920x1080 screen gives 1080 in either orientation.
        mScreenWidth = Math.min(screenSizes[0], screenSizes[1]);
    }

    public void showAd() {
        // This listener is the only path to addNativeAdView; makeRequest below triggers one of its
        // two methods.
        mBaiduNative = new BaiduNative(mContext, mAdId, new BaiduNative.BaiduNativeNetworkListener() {
                                          @Override
                                          public void onNativeFail(NativeErrorCode errorCode) {
                                              LogUtils.info("<信息流>加载百度(自渲染)广告失败:{}, {}", errorCode, (null != errorCode) ? errorCode.name() : "NULL");
                                              // The error code's name is the message, with code
                                              // -1; a null code is sent as the text NULL.
                                              if (null != mAdCallback) mAdCallback.onLoadFail(-1, (null != errorCode) ? errorCode.name() : "NULL");

                                              onDestroy();
                                          }

                                          @Override
                                          public void onNativeLoad(List<NativeResponse> nativeResponses) {
                                              LogUtils.info("<信息流>加载百度(自渲染)广告完成:{}", (null != nativeResponses) ? nativeResponses.size() : "NULL");
                                              // Load success is reported before the list is
                                              // checked, so a null or empty list gives onLoadSucc
                                              // followed by onShowFail.
                                              if (null != mAdCallback) mAdCallback.onLoadSucc("SDK_0002");

                                              addNativeAdView(nativeResponses);
                                          }
                                      }
        );

        //通过 RequestParameters 设置下载类广告的二次确认弹框策略
        RequestParameters nativeParam = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build();

        //发起广告请求
        mBaiduNative.makeRequest(nativeParam);
        LogUtils.info("<信息流>加载百度(自渲染)广告开始:{}", mAdId);
    }

    private void addNativeAdView(List<NativeResponse> nativeResponses) {
        // A missing container also fails here, for example after onDestroy has already run.
        if (null == nativeResponses || nativeResponses.isEmpty() || null == mAdContainerView) {
            LogUtils.error("<信息流>创建百度(自渲染)广告View失败, 广告信息:{}, 广告容器:{}", nativeResponses, mAdContainerView);
            if (null != mAdCallback) mAdCallback.onShowFail(-1, "");
            onDestroy();
            return;
        }

        //默认取第一个信息流广告
        mNativeResponse = nativeResponses.get(0);

        LogUtils.info("<信息流>选中百度(自渲染)广告:{}, {}, {}, {}, {}, {}",
                mNativeResponse.getTitle(),
                mNativeResponse.getDesc(),
                mNativeResponse.getIconUrl(),
                mNativeResponse.getImageUrl(),
                mNativeResponse.getBaiduLogoUrl(),
                mNativeResponse.getAdLogoUrl());

        //使用layout文件，直接 addView
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so addView gives the view the container's default layout
        // params.
        View nativeAdView = inflater.inflate(R.layout.sdk_native_layout, null, false);

        //将信息流广告添加到广告容器中
        mAdContainerView.addView(nativeAdView);
        mAdContainerView.setVisibility(View.VISIBLE);

        //广告标题
        TextView adTitle = nativeAdView.findViewById(R.id.ad_title_textview);
        // Falls back to the description when the title is empty, since the description view is
        // hidden just below.
        String title = TextUtils.isEmpty(mNativeResponse.getTitle()) ? mNativeResponse.getDesc() : mNativeResponse.getTitle();
        adTitle.setText(title);
        //广告描述
        View adDesc = nativeAdView.findViewById(R.id.ad_desc_textview);
        adDesc.setVisibility(View.GONE);

        // Height wraps the loaded picture when the SDK reports no picture size.
        int imageWidth, imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        //获取大图广告的宽高
        int adImageWidth = mNativeResponse.getMainPicWidth();
        int adImageHeight = mNativeResponse.getMainPicHeight();
        // Width is the short screen side minus a 20-unit margin on each side, converted by
        // DrawUtils; a 1080 screen with a converted margin of 60 gives 960.
        imageWidth = mScreenWidth - DrawUtils.calculateWidth(mContext, 20) * 2;
        if (adImageWidth > 0 && adImageHeight > 0) {
            // Keeps the picture's aspect ratio: a 1280x720 picture at width 960 gives 960/1280*720
            // = 540. The float cast keeps the ratio from truncating to zero.
            imageHeight = (int) ((float) imageWidth / adImageWidth * adImageHeight);
        }
        //广告大图
        ImageView adBigImage = nativeAdView.findViewById(R.id.ad_big_imageview);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        adBigImage.setLayoutParams(lp);
        //广告大图布局
        RelativeLayout adImageLayout = nativeAdView.findViewById(R.id.ad_big_image_layout);
        // The wrapping layout gets the same size as the picture.
        adImageLayout.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
        //添加点击事件
        adBigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.info("<信息流>点击百度(自渲染)广告:{}", v);
                if (null != mNativeResponse) {
                    // The SDK handles the click before the caller is told.
                    mNativeResponse.handleClick(v);
                }
                if (null != mAdCallback) {
                    mAdCallback.onClick(v);
                }
            }
        });

        //加载广告图片
        String imgUrl = mNativeResponse.getImageUrl();
        if (!TextUtils.isEmpty(imgUrl)) {
            RequestCreator requestCreator = Picasso.with(mContext).load(Uri.parse(imgUrl));
            // imageHeight is positive only when both picture sizes were positive, so the division
            // below never divides by zero. The decode size uses the full short side, not
            // imageWidth: 1080 with 1280x720 decodes to 1080x607.
            if (imageWidth > 0 && imageHeight > 0) {
                requestCreator.resize(mScreenWidth, (int) ((float) adImageHeight / adImageWidth * mScreenWidth));
            }
            requestCreator.into(adBigImage, new Callback() {
                @Override
                public void onSuccess() {
                    //加载广告图片成功
                    LogUtils.info("<信息流>加载百度(自渲染)广告图片成功.");
                }

                @Override
                public void onError() {
                    //加载广告图片失败
                    LogUtils.info("<信息流>加载百度(自渲染)广告图片失败.");
                    // Picasso calls back asynchronously, so this failure can follow the onShowSucc
                    // sent at the end of this method, and it still tears the ad down.
                    if (null != mAdCallback) mAdCallback.onShowFail(-1, "加载广告图片失败");
                    onDestroy();
                }
            });
        }
        //广告LOGO
        if (!TextUtils.isEmpty(mNativeResponse.getBaiduLogoUrl())) {
            ImageView baiduLogo = nativeAdView.findViewById(R.id.ad_logo_imageview);
            // Logo and icon are optional and load without callbacks; a failure there does not fail
            // the ad.
            Picasso.with(mContext).load(mNativeResponse.getBaiduLogoUrl()).into(baiduLogo);
        }
        //广告Icon
        if (!TextUtils.isEmpty(mNativeResponse.getIconUrl())) {
            ImageView baiduIcon = nativeAdView.findViewById(R.id.ad_icon_imageview);
            Picasso.with(mContext).load(mNativeResponse.getIconUrl()).into(baiduIcon);
        }

        //关闭按钮
        ImageView adCloseBtn = nativeAdView.findViewById(R.id.ad_close_btn);
        adCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.error("<横幅>点击关闭百度(自渲染)广告.");
                // Views are removed here and again inside onDestroy; the second call finds the
                // container already empty.
                if (null != mAdContainerView) mAdContainerView.removeAllViews();

                if (null != mAdCallback) mAdCallback.onClose();
                onDestroy();
            }
        });

        //记录广告曝光
        if (null != mNativeResponse) {
            // The impression is recorded against the container right after the view is added, not
            // when the image finishes loading.
            mNativeResponse.recordImpression(mAdContainerView);
        }
        if (null != mAdCallback) {
            mAdCallback.onShowSucc(nativeAdView);
        }
    }

    /**
     * The callback is cleared so no event after this reaches the caller, and the context and
     * container are dropped so this helper no longer holds them.
     */
    public void onDestroy() {
        LogUtils.error("<信息流>百度(自渲染)广告被销毁了");
        if (null != mBaiduNative) {
            mBaiduNative.destroy();
        }
        mContext = null;
        mAdId = null;
        if (null != mAdContainerView) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }
        mAdCallback = null;
    }

}
