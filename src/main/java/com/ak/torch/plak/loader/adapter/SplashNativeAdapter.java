package com.ak.torch.plak.loader.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.torch.base.adapter.INativeAdapter;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdInfo;
import com.ak.torch.core.report.ReportBuilder;

import org.json.JSONObject;

/**
 * The ad source's adapter of one of its ads (native or splash): the ad's material, and the show,
 * click and close reports. What a click leads to is the click handling's part.
 */
public final class SplashNativeAdapter implements INativeAdapter {

    private final AdData2 ad;
    private final int cacheType;
    private boolean shown;

    /**
     * @param cacheType 0 for an ad fresh from the network, 2 for one read from the offline cache
     */
    public SplashNativeAdapter(AdData2 ad, int cacheType) {
        this.ad = ad;
        this.cacheType = cacheType;
    }

    @Override
    public final AdData2 getAdBean() {
        return ad;
    }

    @Override
    public final AdInfo getTkBean() {
        return ad.getAdInfo();
    }

    @Override
    public final String getKey() {
        return ad.getAdInfo().getKey();
    }

    @Override
    public final JSONObject getContent() {
        return ad.getAdInfo().toJson(false);
    }

    @Override
    public final boolean hasVideo() {
        return !TextUtils.isEmpty(getContent().optString("video", ""));
    }

    /**
     * The first show is reported as event 10, any later one as 11.
     */
    @Override
    public final void onAdShowed(View view) {
        new ReportBuilder(ad.getAdInfo(), shown ? 11 : 10, 0, 0).setCacheType(cacheType).track();
        shown = true;
    }

    @Override
    public final void onAdClick(Activity activity, View view, Point downPoint, Point upPoint) {
        new ReportBuilder(ad.getAdInfo(), 21, 0, 0).setCacheType(cacheType).track();
    }

    @Override
    public final void onAdClosed(int playTime) {
        new ReportBuilder(ad.getAdInfo(), 31, 0, playTime).setCacheType(cacheType).track();
    }
}
