/*
 * Loads GDT self-rendered native ads, builds the ad card from the first returned item and reports
 * each stage to an SDKAdManager.AdCallback. showAd starts the load, and its listener calls
 * addNativeAdView. That method inflates the layout into the container, sizes and loads the big
 * image and icon, binds the click area and attaches event listeners. onDestroy releases the ad
 * data, container views and references on the UI thread. It is called from the close button, a
 * failed image load, an ad error, or from outside.
 */
package com.android.sdk.ad.gdt;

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
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 广点通 Native 广告.
 * 对应的类型:SDK_0001, Native(自渲染) 广告
 */
public class GDTNative {
    private Activity mActivity;
    private String mAppId;
    private String mAdId;
    private ViewGroup mAdContainerView;
    private SDKAdManager.AdCallback mAdCallback;
    private NativeUnifiedAD mNativeUnifiedAD;
    private NativeUnifiedADData mNativeUnifiedADData;
    /** 屏幕宽度 */
    private int mScreenWidth;

    public GDTNative(Activity activity, String appId, String adId, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        this.mActivity = activity;
        this.mAppId = appId;
        this.mAdId = adId;
        this.mAdContainerView = adContainerView;
        this.mAdCallback = adCallback;
        //计算屏幕宽度
        int[] screenSize = DeviceUtils.getScreenSize(mActivity.getApplicationContext());
        // Taking the smaller screen dimension gives the portrait width in either orientation, e.g.
        // 1920x1080 gives 1080.
        this.mScreenWidth = Math.min(screenSize[0], screenSize[1]);
    }

    /** 加载广点通(自渲染)广告 */
    public void showAd() {
        LogUtils.info("<信息流>加载广点通(自渲染)广告开始:{}, {}", mAppId, mAdId);
        // onLoadSucc is reported before any view is built, so a later empty list or missing
        // container still ends in onShowFail.
        mNativeUnifiedAD = new NativeUnifiedAD(mActivity, mAppId, mAdId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> nativeUnifiedADDataList) {
                LogUtils.info("<信息流>加载广点通(自渲染)广告完成:{}", nativeUnifiedADDataList != null ? nativeUnifiedADDataList.size() : "NULL");
                if (mAdCallback != null) {
                    mAdCallback.onLoadSucc("SDK_0001");
                }
                addNativeAdView(nativeUnifiedADDataList);
            }
            @Override
            public void onNoAD(AdError adError) {
                LogUtils.error("<信息流>加载广点通(自渲染)广告失败:{}, {}"
                        , adError != null ? adError.getErrorCode() : "-1", adError != null ? adError.getErrorMsg() : "NULL");
                if (mAdCallback != null) {
                    mAdCallback.onLoadFail(adError != null ? adError.getErrorCode() : -1, adError != null ? adError.getErrorMsg() : "NULL");
                }
            }
        });
        mNativeUnifiedAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        //加载广告数量
        mNativeUnifiedAD.loadData(3);
    }

    /** 把自渲染广告加载到View */
    private void addNativeAdView(List<NativeUnifiedADData> adItemList) {
        // A null or empty list or a null container ends here with onShowFail(-1, ""), and no view
        // is added.
        if (adItemList == null || adItemList.isEmpty() || mAdContainerView == null) {
            LogUtils.error("<信息流>创建广点通(自渲染)广告View失败, 广告信息:{}, 广告容器:{}", adItemList, mAdContainerView);
            if (mAdCallback != null) {
                mAdCallback.onShowFail(-1, "");
            }
            return;
        }
        mNativeUnifiedADData = adItemList.get(0);
        LogUtils.info("<信息流>选中广点通(自渲染)广告:{}, {}, {}, {}, {}, {}"
                , mNativeUnifiedADData.getTitle()
                , mNativeUnifiedADData.getDesc()
                , mNativeUnifiedADData.getIconUrl()
                , mNativeUnifiedADData.getImgUrl()
                , mNativeUnifiedADData.getAppPrice()
                , ""
        );
        //inflate布局
        LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so the container's layout params are applied without attaching;
        // the view is added explicitly on the next line.
        View itemView = inflater.inflate(R.layout.sdk_gdt_native_layout, mAdContainerView, false);
        mAdContainerView.addView(itemView);
        mAdContainerView.setVisibility(View.VISIBLE);
        //AD 标记
        View adTextView = itemView.findViewById(R.id.ad_textview);
        // The layout's own ad label view is always hidden here.
        adTextView.setVisibility(View.GONE);
        //标题
        TextView titleTextView = itemView.findViewById(R.id.ad_title_textview);
        titleTextView.setText(mNativeUnifiedADData.getTitle());
        //描述
        TextView descTextView = itemView.findViewById(R.id.ad_desc_textview);
        descTextView.setText(mNativeUnifiedADData.getDesc());
        //计算实际图片尺寸
        int bigImageRealWidth = 0;
        // WRAP_CONTENT (-2) stays as the height when the picture size is unknown; the width is
        // always maxWidth.
        int bigImageRealHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        //大图
        ImageView bigImageView = itemView.findViewById(R.id.ad_big_imageview);
        //原始图尺寸
        int pictureWidth = mNativeUnifiedADData.getPictureWidth();
        int pictureHeight = mNativeUnifiedADData.getPictureHeight();
        //最大图宽度 (屏幕较小宽度 - 两侧间距)
        int maxWidth = mScreenWidth - DrawUtils.calculateWidth(mActivity.getApplicationContext(), 20) * 2;
        bigImageRealWidth = maxWidth;
        //计算显示尺寸
        if (pictureWidth > 0 && pictureHeight > 0) {
            //按照原始图片宽高比，缩放到最大宽度
            bigImageRealHeight = (int) ((float) bigImageRealWidth / pictureWidth * pictureHeight);
        }
        // Without the picture's size the height wraps the loaded picture.
        bigImageView.setLayoutParams(new RelativeLayout.LayoutParams(bigImageRealWidth, bigImageRealHeight));
        RelativeLayout bigImageLayout = itemView.findViewById(R.id.ad_big_image_layout);
        // The wrapper layout gets the same size as the image so the card matches the scaled
        // picture.
        bigImageLayout.setLayoutParams(new LinearLayout.LayoutParams(bigImageRealWidth, bigImageRealHeight));
        // 加载大图的图片
        String imageUrl = mNativeUnifiedADData.getImgUrl();
        // When the main image URL is empty, the first entry of the image list is used instead, if
        // there is one.
        if (TextUtils.isEmpty(imageUrl) && mNativeUnifiedADData.getImgList() != null && !mNativeUnifiedADData.getImgList().isEmpty()) {
            imageUrl = mNativeUnifiedADData.getImgList().get(0);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            //大图加载
            RequestCreator requestCreator = Picasso.with(mActivity.getApplicationContext()).load(Uri.parse(imageUrl));
            // The height is positive only when both picture dimensions were positive, so the
            // division below never divides by zero. The decode size uses the full screen width,
            // e.g. 720 / 1280 * 1080 = 607.
            if (bigImageRealWidth > 0 && bigImageRealHeight > 0) {
                requestCreator.resize(mScreenWidth, (int) ((float) pictureHeight / pictureWidth * mScreenWidth));
            }
            requestCreator.into(bigImageView, new Callback() {
                @Override
                public void onSuccess() {
                    LogUtils.info("<信息流>加载广点通(自渲染)广告图片成功.");
                }
                @Override
                public void onError() {
                    LogUtils.info("<信息流>加载广点通(自渲染)广告图片失败.");
                    if (mAdCallback != null) {
                        mAdCallback.onShowFail(-1, "加载广告图片失败");
                    }
                    // A failed big-image load reports onShowFail and then tears the whole ad down.
                    onDestroy();
                }
            });
        }
        //Icon 加载
        if (!TextUtils.isEmpty(mNativeUnifiedADData.getIconUrl())) {
            ImageView iconImageView = itemView.findViewById(R.id.ad_icon_imageview);
            // The icon is loaded without a callback, so an icon failure does not affect the ad.
            Picasso.with(mActivity.getApplicationContext()).load(mNativeUnifiedADData.getIconUrl()).into(iconImageView);
        }
        //UI添加关闭按钮(关闭后直接销毁广告View)
        ImageView adCloseButton = itemView.findViewById(R.id.ad_close_btn);
        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.error("<信息流>点击关闭广点通(自渲染)广告.");
                //清空广告容器下的View
                if (mAdContainerView != null) {
                    // The container is cleared here and again in onDestroy; the second clear is
                    // harmless.
                    mAdContainerView.removeAllViews();
                }
                if (mAdCallback != null) {
                    mAdCallback.onClose();
                }
                onDestroy();
            }
        });
        //给点击区域设置广告点击区域
        ViewGroup nativeContainerLayout = itemView.findViewById(R.id.native_container_layout);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeContainerLayout);
        // Only native_container_layout is registered as clickable, so taps elsewhere, such as on
        // the close button, are not ad clicks.
        mNativeUnifiedADData.bindAdToView(mActivity.getApplicationContext(), (NativeAdContainer)itemView.findViewById(R.id.native_ad_container), null, clickableViews);
        if (mAdCallback != null) {
            // onShowSucc fires after binding but before the event listener is attached.
            mAdCallback.onShowSucc(itemView);
        }
        //设置广告事件监听回调
        mNativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                LogUtils.info("<信息流>加载广点通(自渲染)广告曝光.");
            }
            @Override
            public void onADClicked() {
                LogUtils.info("<信息流>加载广点通(自渲染)广告点击.");
                if (mAdCallback != null) {
                    mAdCallback.onClick(null);
                }
            }
            @Override
            public void onADError(AdError adError) {
                LogUtils.info("<信息流>加载广点通(自渲染)广告展示失败:{}, {}", adError != null ? adError.getErrorCode() : "-1", adError != null ? adError.getErrorMsg() : "NULL");
                if (mAdCallback != null) {
                    mAdCallback.onShowFail(adError != null ? adError.getErrorCode() : -1, adError != null ? adError.getErrorMsg() : "");
                }
                // An ad error after display reports onShowFail and destroys the ad.
                onDestroy();
            }
            @Override
            public void onADStatusChanged() {
                LogUtils.info("<信息流>加载广点通(自渲染)广告状态变化");
            }
        });
    }

    //销毁
    public void onDestroy() {
        // Cleanup is posted to the UI thread because it touches views. Once a run has cleared
        // mActivity, later calls return early. Every step inside checks for null, so two runs
        // posted back to back do not fail.
        LogUtils.error("<信息流>广点通(自渲染)广告被销毁了");
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //销毁
                if (mNativeUnifiedADData != null) {
                    // destroy() is called on the ad data before the reference is dropped.
                    mNativeUnifiedADData.destroy();
                    mNativeUnifiedADData = null;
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
