/*
 * Builds an HTTP connector for each request and keeps it in a map keyed by that request, so
 * callers can later look it up or drop it. The map is created on the first creation call. Until
 * then, or while the map is empty, lookup returns null and removal does nothing. A failed
 * construction is logged, returns null and leaves the map unchanged.
 */
package com.zz.sdk.framework.net.connector;

import android.content.Context;

import com.zz.sdk.framework.net.IConnectListener;
import com.zz.sdk.framework.net.request.THttpRequest;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectorFactory {
    /**
     * Keys are matched through the request's equals and hashCode.
     */
    private Map<THttpRequest, HttpConnector> mHttpConnectorMap = null;

    public AbstractConnector productHttpConnector(Context context, THttpRequest request,
            IConnectListener connlistener) {

        if (mHttpConnectorMap == null) {
            mHttpConnectorMap = new ConcurrentHashMap<THttpRequest, HttpConnector>();
        }

        AbstractConnector connector = null;

        try {
            connector = new HttpConnector(context, request, connlistener);
        } catch (Exception e) {
            LogUtils.e("DSP_HTTP", "productHttpConnector(error, " + e.getMessage() + ")", e);
            connector = null;
        }

        if (connector != null && connector instanceof HttpConnector) {
            // A later call with an equal request replaces the connector stored here.
            mHttpConnectorMap.put(request, (HttpConnector) connector);
        }

        return connector;
    }

    public void removeConnectorByRequest(THttpRequest thttprequest) {
        if (thttprequest == null) {
            return;
        }

        if (mHttpConnectorMap == null || mHttpConnectorMap.isEmpty()) {
            return;
        }

        // Removing a request that has no entry leaves the map unchanged.
        mHttpConnectorMap.remove(thttprequest);
    }

    public AbstractConnector isExistConnector(THttpRequest thttprequest) {
        AbstractConnector connector = null;
        if (thttprequest == null) {
            return null;
        }

        if (mHttpConnectorMap == null || mHttpConnectorMap.isEmpty()) {
            return null;
        }

        connector = mHttpConnectorMap.get(thttprequest);

        return connector;
    }

    /**
     * Leaves the map and its stored connectors untouched.
     */
    public void cleanup() {
    }
}
