/*
 * Loads one interstitial ad for an app and slot, shows it over the activity as soon as it arrives,
 * and forwards the library's events to the shared AdCallback. showAd only builds the ad object and
 * starts the load; showing happens inside onADReceive. A load failure or a close runs onDestroy,
 * which closes and destroys the ad and drops the activity, container and callback. Callback calls
 * are guarded by null checks for the case where teardown has already run. The container is not
 * drawn into here, only emptied during teardown.
 */
package com.android.sdk.ad.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通-插屏广告
 */
public class GDTInterstitial {

    private Activity mActivity;
    private String mAppId;
    private String mAdId;
    private UnifiedInterstitialAD mUnifiedInterstitialAD;
    private ViewGroup mAdContainerView;
    private SDKAdManager.AdCallback mAdCallback;

    public GDTInterstitial(Activity activity, String appId, String adId, ViewGroup viewGroup, SDKAdManager.AdCallback adCallback){
        this.mActivity = activity;
        this.mAppId = appId;
        this.mAdId = adId;
        this.mAdContainerView = viewGroup;
        this.mAdCallback = adCallback;
    }

    public void showAd(){
        LogUtils.info("<插屏>准备加载广点通广告:{}, {}",mAppId,mAdId);
        mUnifiedInterstitialAD = new UnifiedInterstitialAD(mActivity, mAppId, mAdId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // The activity may already be cleared by onDestroy when the load returns. The ad
                // is shown only while the activity is still set; otherwise the remaining
                // references are released.
                LogUtils.info("<插屏>加载广点通广告成功:{}",mActivity);
                if (mActivity != null) {
                    mUnifiedInterstitialAD.show(mActivity);
                    // onShowSucc is sent right after show is called, and this class sends no
                    // separate onLoadSucc.
                    if (mAdCallback != null) {
                        mAdCallback.onShowSucc(null);
                    }
                } else {
                    onDestroy();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.error("<插屏>加载广点通广告失败:{}, {}",(adError != null ? adError.getErrorCode() : "NULL"), (adError != null ? adError.getErrorMsg() : "NULL"));
                if (mAdCallback != null) {
                    // As in the banner, a null error is reported as code -1 with message NULL.
                    mAdCallback.onLoadFail((adError != null ? adError.getErrorCode() : -1),
                            (adError != null ? adError.getErrorMsg() : "NULL"));
                }
                onDestroy();
            }

            @Override
            public void onADOpened() {
                LogUtils.info("<插屏>广点通广告展开.");
            }

            @Override
            public void onADExposure() {
                LogUtils.info("<插屏>广点通广告曝光.");
            }

            @Override
            public void onADClicked() {
                LogUtils.info("<插屏>广点通广告点击.");
                if (mAdCallback != null) {
                    mAdCallback.onClick(null);
                }
                // A click reports onClick and then closes the ad; the null check covers a click
                // that arrives after teardown.
                if (mUnifiedInterstitialAD != null) {
                    mUnifiedInterstitialAD.close();
                }
            }

            @Override
            public void onADLeftApplication() {
                LogUtils.info("<插屏>广点通广告点击离开应用.");
            }

            @Override
            public void onADClosed() {
                LogUtils.info("<插屏>广点通广告关闭.");
                if (mAdCallback != null) {
                    mAdCallback.onClose();
                }
                // Teardown runs after onClose, so the callback is notified before its reference is
                // dropped.
                onDestroy();
            }
        });
        // Loading starts only after the listener is attached; nothing appears until onADReceive
        // fires.
        mUnifiedInterstitialAD.loadAD();
    }

    private void onDestroy(){
        // close is called before destroy, and the block is skipped once the field is null, so a
        // repeat call only clears fields already cleared.
        if (mUnifiedInterstitialAD != null) {
            LogUtils.info("<插屏>注销广点通广告");
            mUnifiedInterstitialAD.close();
            mUnifiedInterstitialAD.destroy();
            mUnifiedInterstitialAD = null;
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
