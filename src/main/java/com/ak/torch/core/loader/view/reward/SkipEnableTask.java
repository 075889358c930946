package com.ak.torch.core.loader.view.reward;

/**
 * Once the countdown is over the page may be left.
 */
final class SkipEnableTask implements Runnable {
    private final RewardVideoActivity activity;

    SkipEnableTask(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.skipButton.setClickable(true);
    }
}
