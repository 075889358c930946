package com.android.sdk.ad.dsp.framework.net.connector;

import android.content.Context;

import com.android.sdk.ad.dsp.framework.net.IConnectListener;
import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;

/**
 * 请求连接器基类: 持有请求和回调观察者.
 */
public abstract class AbstractConnector implements IConnector {

    protected THttpRequest mRequest;

    protected IConnectListener mConnectObserver;

    public AbstractConnector(Context context, THttpRequest request, IConnectListener observer) {
        mRequest = request;
        mConnectObserver = observer;
    }
}
