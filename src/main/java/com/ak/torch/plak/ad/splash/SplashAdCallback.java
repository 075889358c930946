/*
 * Finishes a "203" splash click after AdUrlSender has sent the click URLs. On success it writes
 * the ad's click and deep-link track lists into its JSON and caches it. When the sent target was
 * the APK URL, it also stores the returned URL as the ad's asset path. Both outcomes end in the
 * parent adapter's handleClick, so the click is always carried through.
 */
package com.ak.torch.plak.ad.splash;

import android.app.Activity;

import com.velraria.base.utils.JsonHelper;
import com.ak.torch.base.model.AdAssetInfo;
import com.ak.torch.click.url.AdUrlSender;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.cache.AdCacheManager;

import org.json.JSONObject;

/**
 * 非直达链路点击第三方回调
 */
final class SplashAdCallback implements AdUrlSender.UrlCallback {
    private Activity activity;
    private ActionCallBack callBack;
    private int clickFrom;
    private SplashAdAdapter parent;

    SplashAdCallback(SplashAdAdapter parent, Activity activity, int clickFrom, ActionCallBack callBack) {
        this.parent = parent;
        this.activity = activity;
        this.clickFrom = clickFrom;
        this.callBack = callBack;
    }

    @Override
    public final void onSuccess(String url, String clickId) {
        // The track lists are written into the ad's JSON before cacheAd, so the cached copy
        // includes them.
        JSONObject adObject = this.parent.adModel.getJson();
        SplashAdAdapter.putList(adObject, "", this.parent.adModel.getConfig().getAdParams().getClickTracks());
        SplashAdAdapter.putList(adObject, "", this.parent.adModel.getConfig().getAdParams().getDeepLinkInTracks());
        SplashAdAdapter.putList(adObject, "", this.parent.adModel.getConfig().getAdParams().getDeepLinkOutTracks());
        AdCacheManager.cacheAd(this.parent.adModel);
        // The returned URL is kept as the asset path only for APK targets, both in
        // AdAssetInfo.path and under "path" in its extras.
        if (this.parent.targetUrl.equals(this.parent.adModel.getAdInfo().getApkInfo().url)) {
            JSONObject extras = new JSONObject();
            JsonHelper.put(extras, "path", url);

            AdAssetInfo info = new AdAssetInfo();
            info.path = url;
            info.extras = extras;
            this.parent.adModel.getConfig().setAssetInfo(info);
        }
        this.parent.handleClick(this.activity, this.clickFrom, this.callBack);
    }

    @Override
    public final void onFailure() {
        // On failure no track lists or asset info are saved, but the click still proceeds.
        this.parent.handleClick(this.activity, this.clickFrom, this.callBack);
    }
}
