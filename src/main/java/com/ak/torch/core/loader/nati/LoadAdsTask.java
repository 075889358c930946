package com.ak.torch.core.loader.nati;

import com.ak.base.task.Task;

/**
 * Runs one space's load off the caller's thread.
 */
final class LoadAdsTask extends Task {

    private final TorchNativeAdLoader loader;
    private final int sequence;

    LoadAdsTask(TorchNativeAdLoader loader, int sequence) {
        this.loader = loader;
        this.sequence = sequence;
    }

    @Override
    protected final void execute() {
        loader.loadAds(sequence);
    }
}
