package com.android.sdk.ad.dsp.framework.net;

/**
 * 网络请求异常, 带错误码.
 */
public class NetException extends Exception {

    public int mErrorCode;

    public NetException(int errorCode) {
        super("net error code: " + errorCode);
        mErrorCode = errorCode;
    }
}
