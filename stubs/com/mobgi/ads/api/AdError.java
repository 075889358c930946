/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's AdError: only what the mobgi wrappers call.
 */
package com.mobgi.ads.api;

public class AdError {

    private final int mErrorCode;
    private final String mErrorMsg;

    public AdError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
