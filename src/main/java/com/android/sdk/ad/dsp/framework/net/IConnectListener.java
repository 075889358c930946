package com.android.sdk.ad.dsp.framework.net;

import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;
import com.android.sdk.ad.dsp.framework.net.response.IResponse;

/**
 * 网络请求状态监听.
 */
public interface IConnectListener {

    /**
     * 请求开始.
     */
    void onStart(THttpRequest request);

    /**
     * 请求完成.
     */
    void onFinish(THttpRequest request, IResponse response);

    /**
     * 请求异常.
     */
    void onException(THttpRequest request, int errorCode);
}
