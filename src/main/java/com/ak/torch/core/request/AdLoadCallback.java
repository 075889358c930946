package com.ak.torch.core.request;

/**
 * The outcome of an ad source's load, as the source reports it to the core.
 */
public interface AdLoadCallback<T> {

    void onAdLoaded(AdResponse<T> response);

    /**
     * An ad to be shown at a later start rather than now.
     */
    void onAdDeferred(AdResponse<T> response);

    /**
     * @param first true when the failure came from the network, false when from the cache
     */
    void onLoadFailed(int status, boolean first, int code, String message);

    void onError(int code, String message);

    final class AdResponse<T> {
        public final int status;
        /**
         * True for an ad fresh from the network, false for one from the cache.
         */
        public final boolean first;
        public final T data;

        public AdResponse(int status, boolean first, T data) {
            this.status = status;
            this.first = first;
            this.data = data;
        }

        public AdResponse(boolean first, int status, T data) {
            this(status, first, data);
        }
    }
}
