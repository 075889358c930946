package com.ak.torch.core.loader.nati;

/**
 * Hands the merged ads to the loader's listener, if it is still there.
 */
final class LoadSuccessNotifier implements Runnable {

    private final MultiNativeAdLoader.ResultAggregator aggregator;

    LoadSuccessNotifier(MultiNativeAdLoader.ResultAggregator aggregator) {
        this.aggregator = aggregator;
    }

    @Override
    public final void run() {
        if (aggregator.owner().listener != null) {
            aggregator.owner().listener.onAdLoadSuccess(aggregator.mergedResults);
        }
    }
}
