/*
 * Loads native ads from the Torch SDK for one slot and renders the first one as a full-width
 * banner image inside the caller's container. showAd creates a loader once and calls loadAds. On
 * success, addBannerAdView picks an image URL, inflates sdk_banner_layout, sizes it from the ad's
 * w and h, loads the image with Picasso, and wires the close and click handling. Touch positions
 * recorded by bindClickEvent reach the click report through mDownPoint and mUpPoint. onDestroy
 * releases the loader and ad and clears the stored references, and the null checks in each
 * callback then make late callbacks skip their work.
 */
package com.android.sdk.ad.torch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.android.sdk.ad.R;
import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 360 横幅广告获取类
 */

public class TorchBanne {
    private Activity mActivity;
    private String mAppId;
    private String mAdId;
    private ViewGroup mAdContainerView;
    private SDKAdManager.AdCallback mAdCallback;
    private TorchNativeAdLoader mNativeAdLoader;
    private TorchNativeAd mTorchNativeAd;

    /**
     * Shorter screen side, so the banner keeps the portrait width even in landscape; it stays 0 if
     * the constructor's try block fails.
     */
    private int mScreenWidth;
    /**
     * Last ACTION_DOWN and ACTION_UP positions, in the ad view's coordinates, passed to onAdClick.
     */
    private Point mDownPoint;
    private Point mUpPoint;
    /**
     * Built from the slot id; it is null if construction failed or after onDestroy.
     */
    private TorchAdSpace mAdSpace;

    public TorchBanne(Activity act, String appId, String adId, ViewGroup adContainerView,
                      SDKAdManager.AdCallback cb) {
        mActivity = act;
        mAppId = appId;
        mAdId = adId;
        mAdContainerView = adContainerView;
        mAdCallback = cb;

        // Any failure here is only logged, which leaves mScreenWidth at 0 and mAdSpace null when
        // showAd runs.
        try {
            int[] size = DeviceUtils.getScreenSize(act.getApplicationContext());
            mScreenWidth = Math.min(size[0], size[1]);
            mAdSpace = new TorchAdSpace(adId);
        } catch (Throwable throwable) {
            LogUtils.error("<横幅>初始化360广告接口异常:{}", throwable);
        }
    }

    public void showAd() {
        LogUtils.info("<横幅>调用展示360广告接口:{}, {}", mAppId, mAdId);
        // The loader is created once per instance, so a second showAd reuses it and just loads
        // again.
        if (mNativeAdLoader == null) {
            mNativeAdLoader = TorchAd.getNativeAdLoader(mActivity, new TorchAdLoaderListener<List<TorchNativeAd>>() {
                @Override
                public void onAdLoadSuccess(List<TorchNativeAd> torchNativeAds) {
                    LogUtils.info("<横幅>加载360广告完成:{}", torchNativeAds != null ? torchNativeAds.size() : "NULL");
                    addBannerAdView(torchNativeAds);
                }

                @Override
                public void onAdLoadFailed(int code, String msg) {
                    LogUtils.error("<横幅>加载360广告失败:{}, {}", code, msg);
                    if (mAdCallback != null) {
                        mAdCallback.onLoadFail(code, msg);
                    }

                    // After a load failure the instance is torn down, so the callback receives
                    // nothing further from it.
                    onDestroy();
                }
            }, mAdSpace);
        }

        mNativeAdLoader.loadAds();
    }

    /***
     * 添加横幅广告视图
     */

    private void addBannerAdView(final List<TorchNativeAd> ads) {
        // A missing container counts as a load failure too and is reported with code -1.
        if (ads == null || ads.isEmpty()
                || mAdContainerView == null) {
            LogUtils.error("<横幅>创建360广告View失败, 广告信息:{}, 广告容器:{}", ads, mAdContainerView);
            if (mAdCallback != null) {
                mAdCallback.onLoadFail(-1, "ads is empty");
            }
            return;
        }

        // Only the first ad is used, and any others in the list are ignored.
        mTorchNativeAd = ads.get(0);
        JSONObject json = mTorchNativeAd.getContent();
        LogUtils.info("<横幅>挑选到要展示的360广告信息:{}", json);

        // Example: an empty "contentimg" with "imgs" [{"url":"a"}] yields "a"; if the first
        // element is not an object, imageUrl becomes null, which the check below treats as empty.
        String imageUrl = json.optString("contentimg", "");
        if (TextUtils.isEmpty(imageUrl)) { // 兼容多图
            JSONArray imgs = json.has("imgs") ? json.optJSONArray("imgs") : null;
            if (imgs != null && imgs.length() > 0) { // 有多图, 取第一张
                JSONObject first = imgs.optJSONObject(0);
                imageUrl = first != null ? first.optString("url", "") : null;
                LogUtils.info("<横幅>从多图中获取第一张图片作为360广告图片:{}", imageUrl);
            }
        }

        if (TextUtils.isEmpty(imageUrl)) {
            LogUtils.error("<横幅>360广告图片链接为空, 不展示.");
            if (mAdCallback != null) {
                mAdCallback.onLoadFail(-1, "image is empty");
            }

            return;
        }

        // Load success is reported before the image is fetched, and onShowSucc or onShowFail
        // follows later from the Picasso callback.
        if (mAdCallback != null) {
            mAdCallback.onLoadSucc("SDK_0004");
        }
        LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The view is inflated without a parent, and its layout params are replaced below with
        // RelativeLayout params.
        final View bannerMainView = inflater.inflate(R.layout.sdk_banner_layout, null, false);
        mAdContainerView.addView(bannerMainView);
        mAdContainerView.setVisibility(View.VISIBLE);

        // When "w" or "h" is absent or not positive the height stays 0 and the banner wraps its
        // content.
        int w = json.optInt("w", 0);
        int h = json.optInt("h", 0);
        int imageViewHeight = 0;
        if (w > 0 && h > 0) {
            // Keeps the ad's aspect ratio at screen width, for example width 1080, w 640 and h 100
            // give 1080/640*100 = 168.75, truncated to 168 px.
            imageViewHeight = (int) (mScreenWidth / (float) w * h);
        }
        bannerMainView.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth,
                imageViewHeight > 0 ? imageViewHeight : RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView adImg = bannerMainView.findViewById(R.id.ad_img);

        RequestCreator creator =  Picasso.with(mActivity.getApplicationContext())
                .load(Uri.parse(imageUrl));
        // The image is resized only when both dimensions are known; otherwise Picasso loads it at
        // its own size into the wrap-content view.
        if (mScreenWidth > 0 && imageViewHeight > 0) {
            creator.resize(mScreenWidth, imageViewHeight);
        }

        creator.into(adImg, new Callback() {
            @Override
            public void onSuccess() {
                LogUtils.info("<横幅>加载360广告图片成功.");
                // mTorchNativeAd may already be null if onDestroy ran before the image arrived.
                if (mTorchNativeAd != null) {
                    // The impression is reported to the SDK only after the image is actually
                    // displayed.
                    mTorchNativeAd.onAdShowed(bannerMainView);
                }

                if (mAdCallback != null) {
                    mAdCallback.onShowSucc(bannerMainView);
                }
            }

            @Override
            public void onError() {
                LogUtils.error("<橫幅>加载360广告图片失败.");
                if (mAdCallback != null) {
                    mAdCallback.onShowFail(-1, "load image error");
                }
                // The container is null if the instance was destroyed while the image was loading.
                if (null != mAdContainerView) {
                    mAdContainerView.removeView(bannerMainView);
                }

                onDestroy();
            }
        });

        ImageView closeIV = bannerMainView.findViewById(R.id.ad_close_btn);
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.error("<橫幅>点击关闭360广告.");

                // This removes every child of the container, not only this banner.
                if (mAdContainerView != null) {
                    mAdContainerView.removeAllViews();
                }

                if (mTorchNativeAd != null) {
                    mTorchNativeAd.onAdClosed();
                }

                if (mAdCallback != null) {
                    mAdCallback.onClose();
                }

                onDestroy();
            }
        });

        // The click binding covers the whole banner view, while the close button keeps its own
        // listener set above.
        bindClickEvent(bannerMainView);
    }

    private void bindClickEvent(final View adView) {
        adView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mUpPoint = new Point((int) event.getX(), (int) event.getY());
                }

                // Returning false lets the event continue, so the click listener below still
                // fires.
                return false;
            }
        });

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.info("<横幅>360广告点击:{}, {}, {}, {}"
                        , mDownPoint != null ? mDownPoint.x : "NULL"
                        , mDownPoint != null ? mDownPoint.y : "NULL"
                        , mUpPoint != null ? mUpPoint.x : "NULL"
                        , mUpPoint != null ? mUpPoint.y : "NULL");

                if (mTorchNativeAd != null) {
                    // Either point may be null when the click was not preceded by a touch recorded
                    // by the listener above.
                    mTorchNativeAd.onAdClick(mActivity, adView, mDownPoint, mUpPoint);
                }

                if (mAdCallback != null) {
                    mAdCallback.onClick(v);
                }
            }
        });
    }

    /**
     * It can run more than once, from a load failure, an image error or a close, because each
     * release is null-guarded and the other steps are plain null assignments.
     */
    public void onDestroy() {
        LogUtils.error("<横幅>360广告被销毁了");
        mAdSpace = null;
        if (mNativeAdLoader != null) {
            mNativeAdLoader.destroy();
            mNativeAdLoader = null;
        }

        if (mTorchNativeAd != null) {
            mTorchNativeAd.onAdClosed();
            mTorchNativeAd = null;
        }

        mUpPoint = null;
        mDownPoint = null;
        mActivity = null;
        mAppId = null;
        mAdContainerView = null;
        mAdCallback = null;
    }
}
