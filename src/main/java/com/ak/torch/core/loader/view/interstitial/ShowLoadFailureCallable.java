/*
 * Reports a failure from the show-time loader to the interstitial listener with the stored error
 * code and ShowAdLoader's error message, and skips the call once the listener has been cleared.
 */
package com.ak.torch.core.loader.view.interstitial;

import java.util.concurrent.Callable;

final class ShowLoadFailureCallable implements Callable {

    private ShowAdLoader owner;
    private int errorCode;

    ShowLoadFailureCallable(ShowAdLoader owner, int errorCode) {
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
