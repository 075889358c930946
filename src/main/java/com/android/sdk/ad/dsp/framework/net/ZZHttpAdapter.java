package com.android.sdk.ad.dsp.framework.net;

import android.content.Context;

import com.android.sdk.ad.dsp.framework.net.connector.AbstractConnector;
import com.android.sdk.ad.dsp.framework.net.connector.ConnectorFactory;
import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;
import com.android.sdk.ad.dsp.framework.net.response.IResponse;

/**
 * 网络请求适配器: 为每个请求生成连接器并执行.
 */
public class ZZHttpAdapter {

    private static ZZHttpAdapter sInstance;

    private Context mContext;

    private ConnectorFactory mConnectorFactory;

    private ZZHttpAdapter(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
        mConnectorFactory = new ConnectorFactory();
    }

    public static synchronized ZZHttpAdapter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZZHttpAdapter(context);
        }
        return sInstance;
    }

    /**
     * 添加请求任务
     *
     * @param request 请求
     * @param isAsync 是否异步执行
     */
    public void addTask(final THttpRequest request, boolean isAsync) {
        final IConnectListener receiver = request.getReceiver();
        AbstractConnector connector = mConnectorFactory.productHttpConnector(mContext, request, new IConnectListener() {
            @Override
            public void onStart(THttpRequest startRequest) {
                if (receiver != null) {
                    receiver.onStart(startRequest);
                }
            }

            @Override
            public void onFinish(THttpRequest finishedRequest, IResponse response) {
                mConnectorFactory.removeConnectorByRequest(finishedRequest);
                if (receiver != null) {
                    receiver.onFinish(finishedRequest, response);
                }
            }

            @Override
            public void onException(THttpRequest failedRequest, int errorCode) {
                mConnectorFactory.removeConnectorByRequest(failedRequest);
                if (receiver != null) {
                    receiver.onException(failedRequest, errorCode);
                }
            }
        });
        if (connector == null) {
            return;
        }
        if (isAsync) {
            connector.connectAsynchronous();
        } else {
            connector.connect();
        }
    }
}
