/*
 * Reports a preload failure to the interstitial listener with the stored error code and the
 * owner's error message, and skips the call once the listener has been cleared.
 */
package com.ak.torch.core.loader.view.interstitial;

import java.util.concurrent.Callable;

final class LoadFailureCallable implements Callable {

    private PreloadAdLoader owner;
    private int errorCode;

    LoadFailureCallable(PreloadAdLoader owner, int errorCode) {
        this.owner = owner;
        this.errorCode = errorCode;
    }

    @Override
    public Object call() {
        if (owner.loader.listener != null) {
            owner.loader.listener.onAdLoadFailed(errorCode, owner.getErrorMessage());
        }
        return null;
    }
}
