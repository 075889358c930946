package com.ak.torch.core.loader.view.reward;

/**
 * While the countdown runs the page cannot be left.
 */
final class CountdownTask implements Runnable {
    private final RewardVideoActivity activity;

    CountdownTask(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.skipButton.setClickable(false);
    }
}
