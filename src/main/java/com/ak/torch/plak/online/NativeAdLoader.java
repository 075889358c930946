package com.ak.torch.plak.online;

import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.base.net.AdFetchListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.net.AdFetcher;
import com.ak.torch.core.request.AdLoadCallback;
import com.ak.torch.plak.ad.splash.SplashAdAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches native ads for one request and hands them to the callback as TorchNativeAds.
 */
public final class NativeAdLoader implements AdFetchListener {

    private final AdRequest request;
    private final AdLoadCallback<List<TorchNativeAd>> callback;

    public NativeAdLoader(AdRequest request, AdLoadCallback<List<TorchNativeAd>> callback) {
        this.request = request;
        this.callback = callback;
    }

    public final void request() {
        new AdFetcher(new com.ak.torch.plak.request.AdRequest(request), this).fetch();
    }

    @Override
    public final void onAdsLoaded(List<AdData2> ads) {
        List<TorchNativeAd> nativeAds = new ArrayList<>();
        for (AdData2 ad : ads) {
            nativeAds.add(new TorchNativeAd(new SplashAdAdapter(ad, 0)));
        }
        callback.onAdLoaded(new AdLoadCallback.AdResponse<>(1, true, nativeAds));
    }

    @Override
    public final void onFailed(int code, String message) {
        callback.onLoadFailed(1, true, code, message);
    }

    @Override
    public final void onResponse(JSONObject response) {
    }
}
