/*
 * Keeps at most one BannerMainView for the whole process, creates it when a banner is first shown,
 * and passes broadcast and destroy callbacks on to it. Each showBanner call ends by handing the ad
 * entity to the current view's showAdView. Callbacks do nothing until a view exists.
 */
package com.android.sdk.ad.dsp.core.banner;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;

/**
 * 横幅广告管理
 */
public class BannerManager {

    private BannerMainView mBannerMainView;
    private static volatile BannerManager sInstance;

    private BannerManager() {

    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads from each constructing one.
     */
    public static BannerManager getInstance() {
        if (sInstance == null) {
            synchronized (BannerManager.class) {
                if (sInstance == null) {
                    sInstance = new BannerManager();
                }
            }
        }
        return sInstance;
    }

    public void showBanner(ZZAdEntity adEntity) {
        if (null == mBannerMainView) {
            mBannerMainView = new BannerMainView();
        }
        mBannerMainView.showAdView(adEntity);
    }

    /**
     * Always builds a new view bound to the given layout and replaces any earlier one, so later
     * callbacks reach only the newest view.
     */
    public void showBanner(ZZAdEntity adEntity, RelativeLayout relativeLayout) {
        if (null != mBannerMainView) {
            mBannerMainView = null;
            mBannerMainView = new BannerMainView(relativeLayout);
        } else {
            mBannerMainView = new BannerMainView(relativeLayout);
        }
        mBannerMainView.showAdView(adEntity);
    }

    public void onActionReceiver(BroadcastReceiver receiver, Intent intent) {
        if (null != mBannerMainView) {
            mBannerMainView.onActionReceiver(receiver, intent);
        }
    }

    public void onDestory() {
        if (null != mBannerMainView) {
            mBannerMainView.onDestory();
        }
    }

}
