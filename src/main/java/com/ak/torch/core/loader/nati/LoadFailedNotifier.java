package com.ak.torch.core.loader.nati;

/**
 * Hands the last failure to the loader's listener, if it is still there.
 */
final class LoadFailedNotifier implements Runnable {

    private final MultiNativeAdLoader.ResultAggregator aggregator;
    private final int code;
    private final String message;

    LoadFailedNotifier(MultiNativeAdLoader.ResultAggregator aggregator, int code, String message) {
        this.aggregator = aggregator;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        if (aggregator.owner().listener != null) {
            aggregator.owner().listener.onAdLoadFailed(code, message);
        }
    }
}
