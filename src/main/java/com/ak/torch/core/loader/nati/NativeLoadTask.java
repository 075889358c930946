package com.ak.torch.core.loader.nati;

import com.ak.torch.base.model.AdRequest;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.dispatch.AdDispatcher;
import com.ak.torch.core.load.InterstitialLoader;

import java.util.List;

/**
 * One space's native ad load: the request goes to the ad source through the dispatcher (code
 * 102001) and its outcome to the space loader's listener.
 */
final class NativeLoadTask extends InterstitialLoader<List<TorchNativeAd>> {

    private final SingleNativeAdLoader owner;

    NativeLoadTask(SingleNativeAdLoader owner, AdRequest request) {
        super(request);
        this.owner = owner;
    }

    @Override
    protected final void doLoad(AdRequest request) {
        AdDispatcher.getInstance().invoke(102001, request, this);
    }

    @Override
    public final void onLoaded(AdResponse<List<TorchNativeAd>> response) {
        if (owner.listener != null) {
            owner.listener.onAdLoadSuccess(response.data);
        }
    }

    @Override
    public final void onFailed(int code, String message) {
        super.onFailed(code, message);
        if (owner.listener != null) {
            owner.listener.onAdLoadFailed(code, message);
        }
    }
}
