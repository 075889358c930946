/*
 * A JSONObject that, once addDefaultParams is called, carries the common request fields: fixed
 * protocol values, the SDK app key and versions, and device and network details.
 */
package com.ak.torch.ad.config;

import com.velraria.base.utils.DeviceInfo;
import com.velraria.base.utils.NetworkUtils2;
import com.ak.torch.base.config.TorchConfig;

import org.json.JSONException;
import org.json.JSONObject;

final class RequestParams extends JSONObject {
    final void addDefaultParams() throws JSONException {
        put("pver", "1");
        put("agappkey", TorchConfig.appKey);
        put("sdkv", TorchConfig.getSdkVersion());
        put("sdkcorev", "3107");
        put("os", 1);
        put("m2id", DeviceInfo.getUniqueId());
        put("net", NetworkUtils2.getNetworkType());
        put("carrier", DeviceInfo.getOperator());
    }
}
