package com.android.sdk.ad.dsp.framework.net.response;

/**
 * 网络请求响应: 响应码和数据.
 */
public class BasicResponse implements IResponse {

    private int mResponseCode;
    private Object mResponse;

    public BasicResponse(int responseCode, int responseType, Object response) {
        mResponseCode = responseCode;
        mResponse = response;
    }

    @Override
    public Object getResponse() {
        return mResponse;
    }

    @Override
    public int getResponseCode() {
        return mResponseCode;
    }
}
