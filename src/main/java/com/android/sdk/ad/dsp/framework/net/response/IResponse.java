package com.android.sdk.ad.dsp.framework.net.response;

/**
 * 网络请求响应.
 */
public interface IResponse {

    Object getResponse();

    int getResponseCode();
}
