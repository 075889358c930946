package com.ak.torch.core.loader.splash;

/**
 * Hands the splash load's failure to the loader's listener.
 */
final class SplashFailedRunnable implements Runnable {

    private final NativeSplashLoader owner;
    private final int code;
    private final String message;

    SplashFailedRunnable(NativeSplashLoader owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        if (owner.listener != null) {
            owner.listener.onAdLoadFailed(code, message);
        }
    }
}
