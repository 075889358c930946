/*
 * Loads native ads through the Torch ad loader, shows the first one in the host container and
 * reports each stage to the SDK callback. A successful load goes to addNativeAdView. It takes the
 * image link from "contentimg", or else from the first entry of "imgs", then inflates the layout,
 * sizes the image to the screen width and loads it with Picasso. The ad counts as shown only once
 * the image has loaded. A touch listener records the down and up points, and a click passes them
 * to the ad. The close button, an image failure or a call from outside ends in onDestroy, which
 * releases the loader and clears every reference.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.android.sdk.ad.R;
import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe: 360原生广告控制
 */
public class TorchNative {
    /**
     * onDestroy sets these to null, so calling showAd afterwards would pass a null activity and ad
     * space to a new loader.
     */
    private Activity mActivity;
    private ViewGroup mAdContainerView;
    private String mAppId;
    private String mAdId;
    private SDKAdManager.AdCallback mAdCallback;
    private TorchAdSpace mAdSpace;
    private TorchNativeAdLoader mNativeAdLoader;
    /**
     * This is the ad on screen, and the showed, clicked and closed events are reported through it.
     * It is null until a load succeeds and again after onDestroy.
     */
    private TorchNativeAd mTorchNativeAd;

    /**
     * These are the last touch-down and touch-up positions in the ad view's coordinates. They stay
     * null until a touch arrives and are passed as they are to onAdClick.
     */
    private Point mDownPoint;
    private Point mUpPoint;

    /**
     * Taking the smaller screen side keeps the width the same in either orientation. For example,
     * 1920x1080 gives 1080.
     */
    private int mScreenWidth;

    public TorchNative(Activity activity, String appId, String adId, ViewGroup adContainerView,
                       SDKAdManager.AdCallback callback) {
        this.mActivity = activity;
        this.mAppId = appId;
        this.mAdId = adId;
        this.mAdContainerView = adContainerView;
        this.mAdCallback = callback;

        int[] size = DeviceUtils.getScreenSize(mActivity.getApplicationContext());
        mScreenWidth = Math.min(size[0], size[1]);

        mAdSpace = new TorchAdSpace(this.mAdId);
    }

    public void showAd() {
        LogUtils.info("<信息流>加载360广告开始:{}, {}", this.mAppId, this.mAdId);

        // The loader is built once and reused, so a second showAd call loads again through the
        // same listener. Each success then adds another inflated view to the container.
        if (null == mNativeAdLoader) {
            mNativeAdLoader = TorchAd.getNativeAdLoader(mActivity, new TorchAdLoaderListener<List<TorchNativeAd>>() {

                @Override
                public void onAdLoadSuccess(List<TorchNativeAd> nativeAds) {
                    LogUtils.info("<信息流>加载360广告完成:{}", nativeAds != null ? nativeAds.size() : "NULL");

                    addNativeAdView(nativeAds);
                }

                @Override
                public void onAdLoadFailed(int code, String msg) {
                    LogUtils.error("<信息流>加载360广告失败:{}, {}", code, msg);
                    if (mAdCallback != null) {
                        mAdCallback.onLoadFail(code, msg);
                    }
                }
            }, mAdSpace);
        }

        mNativeAdLoader.loadAds();
    }

    private void addNativeAdView(List<TorchNativeAd> nativeAds) {
        // A missing container is reported with the same -1 "ads is empty" failure as an empty
        // list.
        if (null == nativeAds || nativeAds.isEmpty() || null == mAdContainerView) {
            LogUtils.error("<信息流>创建360广告View失败, 广告信息:{}, 广告容器:{}", nativeAds, mAdContainerView);
            if (null != mAdCallback) {
                mAdCallback.onLoadFail(-1, "ads is empty");
            }
            return;
        }

        // Only the first ad is shown, and any others in the list are ignored.
        mTorchNativeAd = nativeAds.get(0);
        JSONObject jsonObject = mTorchNativeAd.getContent();
        LogUtils.info("<信息流>挑选到要展示的360广告信息:{}", jsonObject);

        // The single content image comes first. The "imgs" array is only read when that is missing
        // or empty.
        String imageUrl = jsonObject.optString("contentimg", "");
        if (TextUtils.isEmpty(imageUrl)) {
            JSONArray imgArray = null;
            if (jsonObject.has("imgs")) {
                imgArray = jsonObject.optJSONArray("imgs");
            }
            // 若多图, 取第一张图片
            if (imgArray != null && imgArray.length() > 0) {
                JSONObject imgObject = imgArray.optJSONObject(0);
                if (imgObject != null) {
                    imageUrl = imgObject.optString("url", "");
                } else {
                    // A null entry in the array leaves the link empty, so the check below rejects
                    // the ad.
                    imageUrl = null;
                }
                LogUtils.info("<信息流>从多图中获取第一张图片作为360广告图片:{}", imageUrl);
            }
        }

        if (TextUtils.isEmpty(imageUrl)) {
            LogUtils.error("<信息流>360广告图片链接为空, 不展示.");
            if (null != mAdCallback) {
                mAdCallback.onLoadFail(-1, "image is empty");
            }
            return;
        }

        // A load success is reported before any view exists. Show success or failure follows later
        // from the Picasso callback.
        if (null != mAdCallback) {
            mAdCallback.onLoadSucc("SDK_0004");
        }

        // Inflating with a null parent drops the root element's layout attributes, so the view
        // takes the container's default parameters from addView.
        final View nativeMainView = ((LayoutInflater) mActivity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sdk_native_layout, null, false);
        mAdContainerView.addView(nativeMainView);
        mAdContainerView.setVisibility(View.VISIBLE);

        // 标题
        ((TextView) nativeMainView.findViewById(R.id.ad_title_textview)).setText(jsonObject.optString("title", ""));
        // 描述
        ((TextView) nativeMainView.findViewById(R.id.ad_desc_textview)).setText(jsonObject.optString("desc", ""));

        // A missing or non-numeric "w" or "h" gives 0, which takes the WRAP_CONTENT branch below.
        int imageWidth = jsonObject.optInt("w", 0);
        int imageHeight = jsonObject.optInt("h", 0);

        // The margin computed for 20 is doubled to cover both sides. With a margin of 40 and a
        // screen width of 1080, layoutWidth becomes 1000.
        int paddingLeftAndRight = DrawUtils.calculateWidth(mActivity.getApplicationContext(), 20) * 2;
        int layoutWidth = mScreenWidth - paddingLeftAndRight;

        // WRAP_CONTENT is a negative constant, so the positive-height check before the Picasso
        // resize fails on this path.
        int layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (imageWidth > 0 && imageHeight > 0) {
            // The height follows the source aspect ratio at the padded width. For example, a
            // 600x300 image with layoutWidth 1000 gives a ratio of 1000/600, so the height is 500.
            // If "w" or "h" is missing or not positive, the height wraps the loaded image.
            float ratio = (float) layoutWidth / imageWidth;
            layoutHeight = (int) (ratio * imageHeight);
        }

        ImageView bigImageView = nativeMainView.findViewById(R.id.ad_big_imageview);
        RelativeLayout.LayoutParams bigImageLayoutParam = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        bigImageLayoutParam.setMargins(0, DrawUtils.calculateWidth(mActivity.getApplicationContext(), 15), 0, 0);
        bigImageView.setLayoutParams(bigImageLayoutParam);

        // The wrapper around the image gets the same width and height as the image view, so the
        // two stay aligned.
        nativeMainView.findViewById(R.id.ad_big_image_layout)
                .setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight));

        RequestCreator load = Picasso.with(mActivity.getApplicationContext()).load(Uri.parse(imageUrl));
        if (layoutWidth > 0 && layoutHeight > 0) {
            // The image is decoded at full screen width with the source aspect ratio kept, and the
            // view of layoutWidth x layoutHeight then scales it down. This runs only when the JSON
            // gave both dimensions, because layoutHeight stays WRAP_CONTENT otherwise.
            load.resize(mScreenWidth, (int) ((float) imageHeight / imageWidth * mScreenWidth));
        }

        load.into(bigImageView, new Callback() {
            @Override
            public void onSuccess() {
                LogUtils.info("<信息流>加载360广告图片成功.");
                if (null != mTorchNativeAd) {
                    // The impression goes to the ad only after the image is actually on screen.
                    mTorchNativeAd.onAdShowed(nativeMainView);
                }
                if (null != mAdCallback) {
                    mAdCallback.onShowSucc(nativeMainView);
                }
            }

            @Override
            public void onError() {
                LogUtils.error("<信息流>加载360广告图片失败.");
                if (null != mAdCallback) {
                    mAdCallback.onShowFail(-1, "load image error");
                }
                if (null != mAdContainerView) {
                    // Only this ad's view is removed, and other children of the container stay.
                    mAdContainerView.removeView(nativeMainView);
                }
                onDestroy();
            }
        });

        // 关闭按钮
        nativeMainView.findViewById(R.id.ad_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.error("<信息流>点击关闭360广告.");
                if (mAdContainerView != null) {
                    // Unlike the image error path, closing clears every child of the container.
                    mAdContainerView.removeAllViews();
                }
                if (mTorchNativeAd != null) {
                    mTorchNativeAd.onAdClosed();
                }
                if (null != mAdCallback) {
                    mAdCallback.onClose();
                }
                // onDestroy releases the loader and nulls the callback, so nothing else is
                // reported after a close.
                onDestroy();
            }
        });

        // The whole inflated root is the click target. The close button has its own listener, so a
        // tap on it goes to the close handler rather than here.
        bindClickEvent(nativeMainView);
    }

    private void bindClickEvent(final View adView) {
        // Android delivers ACTION_UP to this listener before the click runs, so both points are
        // already set when onClick reads them.
        adView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mUpPoint = new Point((int) event.getX(), (int) event.getY());
                }
                // 返回false, 不消费事件, 点击仍交给onClick处理
                return false;
            }
        });
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.info("<信息流>360广告点击:{}, {}, {}, {}",
                        (mDownPoint != null ? mDownPoint.x : "NULL"),
                        (mDownPoint != null ? mDownPoint.y : "NULL"),
                        (mUpPoint != null ? mUpPoint.x : "NULL"),
                        (mUpPoint != null ? mUpPoint.y : "NULL"));

                if (mTorchNativeAd != null) {
                    // The recorded points go to the ad together with the activity. If no touch
                    // arrived, for example after a key press, they can be null.
                    mTorchNativeAd.onAdClick(mActivity, adView, mDownPoint, mUpPoint);
                }
                if (null != mAdCallback) {
                    mAdCallback.onClick(v);
                }
            }
        });
    }

    /**
     * The steps go in order: destroy the loader, close the ad, then null every reference.
     * Callbacks that arrive later find null fields and skip their work through their null checks.
     * The image error path and the close button also call this.
     */
    public void onDestroy() {
        LogUtils.error("<信息流>360广告被销毁了");

        // With the ad space gone, a later showAd cannot build a loader for the same slot.
        mAdSpace = null;
        if (null != mNativeAdLoader) {
            mNativeAdLoader.destroy();
            mNativeAdLoader = null;
        }
        if (null != mTorchNativeAd) {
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
