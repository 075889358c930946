package com.ak.torch.base.listener;

/**
 * The outcome of an ad load: the ads, or the error's code and message.
 */
public interface TorchAdLoaderListener<T> {
    void onAdLoadSuccess(T ad);

    void onAdLoadFailed(int code, String message);
}
