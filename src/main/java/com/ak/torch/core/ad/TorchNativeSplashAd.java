package com.ak.torch.core.ad;

import com.ak.torch.base.adapter.INativeAdapter;

/**
 * A loaded native splash ad; a video splash is played through TorchPlayer by its key.
 */
public final class TorchNativeSplashAd extends TorchNativeAd {

    public TorchNativeSplashAd(INativeAdapter adapter) {
        super(adapter);
    }
}
