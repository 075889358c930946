package com.ak.torch.core.load;

import com.ak.torch.base.model.AdRequest;
import com.ak.torch.core.request.AdLoadCallback;

/**
 * One load of one request: start() hands the request to doLoad, and the ad source's outcome comes
 * back as onLoaded or onFailed (a deferred ad counts as loaded). The load stays pending until a
 * subclass marks it done.
 */
public abstract class InterstitialLoader<T> implements AdLoadCallback<T> {

    private final AdRequest request;
    private volatile boolean pending = true;
    private String errorMessage = "";

    protected InterstitialLoader(AdRequest request) {
        this.request = request;
    }

    public final void start() {
        doLoad(request);
    }

    protected abstract void doLoad(AdRequest request);

    /**
     * Subclasses hand the loaded ad on; the base keeps nothing of it.
     */
    public void onLoaded(AdResponse<T> response) {
    }

    /**
     * Keeps the message for getErrorMessage.
     */
    public void onFailed(int code, String message) {
        this.errorMessage = message;
    }

    protected final boolean isPending() {
        return pending;
    }

    protected final void markDone() {
        pending = false;
    }

    public final AdRequest getRequest() {
        return request;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public final void onAdLoaded(AdResponse<T> response) {
        onLoaded(response);
    }

    @Override
    public final void onAdDeferred(AdResponse<T> response) {
        onLoaded(response);
    }

    @Override
    public final void onLoadFailed(int status, boolean first, int code, String message) {
        onFailed(code, message);
    }

    @Override
    public final void onError(int code, String message) {
        onFailed(code, message);
    }
}
