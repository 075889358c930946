/*
 * Loads one banner ad for an app and slot, places the banner view into the caller's container
 * sized to the screen width, and forwards the library's listener events to the shared AdCallback.
 * showAd creates the view, starts the load, then empties the container and adds the view, so load
 * results arrive later through the anonymous listener. A failed load or a close runs onDestroy,
 * which destroys the view and drops the activity, container and callback. For that reason every
 * callback call is guarded by a null check.
 */
package com.android.sdk.ad.gdt;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

/**
 * 广点通-横幅广告
 */
public class GDTBanner {

    private Activity mActivity;
    private String mAppId;
    private String mAdId;
    /**
     * Assigned by showAd and reset to null by onDestroy, whose null check makes a second teardown
     * skip the destroy call.
     */
    private UnifiedBannerView mUnifiedBannerAD;
    private ViewGroup mAdContainerView;
    private SDKAdManager.AdCallback mAdCallback;

    public GDTBanner(Activity activity, String appId, String adId, ViewGroup viewGroup, SDKAdManager.AdCallback adCallback){
        this.mActivity = activity;
        this.mAppId = appId;
        this.mAdId = adId;
        this.mAdContainerView = viewGroup;
        this.mAdCallback = adCallback;
    }

    public void showAd(){
        LogUtils.info("<横幅>调用展示广点通广告接口:{}, {}", mAppId, mAdId);
        mUnifiedBannerAD = new UnifiedBannerView(mActivity, mAppId, mAdId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                // A null error is logged as NULL and reported to the callback as code -1 with
                // message NULL, so the callback always receives a code and a message.
                LogUtils.error("<横幅>加载广点通广告失败:{}, {}", (error != null ? error.getErrorCode() : "NULL"),
                        (error != null ? error.getErrorMsg() : "NULL"));
                if (mAdCallback != null) {
                    mAdCallback.onLoadFail((error != null ?  error.getErrorCode() : -1),
                            (error != null ?  error.getErrorMsg() : "NULL"));
                }
                // Failure runs the full teardown, which also empties the container, so nothing is
                // left in the slot.
                onDestroy();
            }
            @Override
            public void onADReceive() {
                LogUtils.info("<横幅>加载广点通广告成功");
                if (mAdCallback != null) {
                    // Load success passes the fixed string SDK_0001, while exposure and click pass
                    // null.
                    mAdCallback.onLoadSucc("SDK_0001");
                }
            }

            @Override
            public void onADExposure() {
                LogUtils.info("<横幅>广点通广告曝光成功.");
                if (mAdCallback != null) {
                    mAdCallback.onShowSucc(null);
                }
            }

            @Override
            public void onADClosed() {
                LogUtils.info("<横幅>广点通广告关闭.");
                if (mAdCallback != null) {
                    mAdCallback.onClose();
                }
                // Teardown runs after onClose, so the callback is notified before its reference is
                // dropped.
                onDestroy();
            }

            @Override
            public void onADClicked() {
                LogUtils.info("<横幅>广点通广告点击.");
                if (mAdCallback != null) {
                    mAdCallback.onClick(null);
                }
            }

            @Override
            public void onADLeftApplication() {
                LogUtils.info("<横幅>广点通广告点击离开App.");
            }

            @Override
            public void onADOpenOverlay() {
                LogUtils.info("<横幅>广点通广告点击打开落地页.");
            }

            @Override
            public void onADCloseOverlay() {
                LogUtils.info("<横幅>广点通广告关闭落地页.");
            }
        });
        // The view is configured and its load started before it is attached; results come back
        // through the listener above.
        mUnifiedBannerAD.setRefresh(0);
        mUnifiedBannerAD.loadAD();
        // Emptying the container first leaves this banner as its only child, dropping any earlier
        // ad view.
        mAdContainerView.removeAllViews();
        mAdContainerView.addView(mUnifiedBannerAD, getUnifiedBannerLayoutParams(mActivity));
    }

    /**
     * Width is the full screen width and height is that width divided by 6.4, rounded, with the
     * banner centered. For example, a 1080-pixel-wide screen gives 1080 / 6.4 = 168.75, which
     * rounds to 169.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams(Activity activity) {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4f));
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * Each step checks for null or sets null, so a second call after a close or failure only logs
     * and clears fields already cleared.
     */
    private void onDestroy() {
        LogUtils.info("<横幅>注销广点通广告");
        if (mUnifiedBannerAD != null) {
            mUnifiedBannerAD.destroy();
            mUnifiedBannerAD = null;
        }
        mActivity = null;
        mAdId = null;
        if (mAdContainerView != null) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }
        mAdCallback = null;
    }
}
