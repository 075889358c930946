/*
 * Builds HTTP connectors and keeps each one registered under its request, so callers can later
 * look it up or drop it by that request. The map is created lazily on first production, so lookup
 * and removal before then find nothing.
 */
package com.android.sdk.ad.dsp.framework.net.connector;

import android.content.Context;

import com.android.sdk.ad.dsp.framework.net.IConnectListener;
import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectorFactory {

	private Map<THttpRequest, HttpConnector> mHttpConnectorMap;

	public AbstractConnector productHttpConnector(Context context, THttpRequest request, IConnectListener connectListener) {
		if (mHttpConnectorMap == null) {
			mHttpConnectorMap = new ConcurrentHashMap<THttpRequest, HttpConnector>();
		}
		AbstractConnector serviceConnector = null;
		// If construction throws, the error is logged and null is returned with nothing
		// registered.
		try {
			serviceConnector = new HttpConnector(context, request, connectListener);
		} catch (Exception e) {
			LogUtils.e("DSP_HTTP", "productHttpConnector(error, " + e.getMessage() + ")", e);
		}
		if (serviceConnector instanceof HttpConnector) {
			// Producing again for an equal request replaces the earlier entry.
			mHttpConnectorMap.put(request, (HttpConnector) serviceConnector);
		}
		return serviceConnector;
	}

	public void removeConnectorByRequest(THttpRequest request) {
		if (request == null) {
			return;
		}
		if (mHttpConnectorMap != null && !mHttpConnectorMap.isEmpty()) {
			mHttpConnectorMap.remove(request);
		}
	}

	/**
	 * 连接是否存在
	 */
	public AbstractConnector isExistConnector(THttpRequest request) {
		// A null request never matches, so null is returned.
		if (request == null) {
			return null;
		}
		if (mHttpConnectorMap != null && !mHttpConnectorMap.isEmpty()) {
			return mHttpConnectorMap.get(request);
		}
		return null;
	}

	public void cleanup() {
	}
}
