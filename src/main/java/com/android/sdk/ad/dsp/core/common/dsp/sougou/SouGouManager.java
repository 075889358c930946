/*
 * Builds and sends one GET ad request to this DSP, and supplies the response type that parses its
 * reply. sendAdRequest adds the query string from createRequestParam to the given URL, logs it,
 * and sends it through ZZHttpRequestUtils with a JSON content-type header; the reply goes to the
 * inherited mRequestCallback. getResponseEntity returns the SouGouResponseEntity that parses that
 * reply. The request's requestId is built from the config's platform id, position id and the
 * current time. That same value is hashed with the config token to form the auth parameter, so the
 * two must stay in step. isCurrentDsp lets callers choose this manager by a fixed DSP id.
 */
package com.android.sdk.ad.dsp.core.common.dsp.sougou;

import android.content.Context;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.sougou.response.SouGouResponseEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.MD5Utils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SouGouManager extends BaseAdManager {

    // 协议版本
    private static final String PROTOCOL_VERSION = "1.3";

    @Override
    public String getDspName() {
        return "搜狗";
    }

    @Override
    public void sendAdRequest(String requestUrl) {

        // The returned query already starts with "?", so it is appended straight to requestUrl;
        // requestUrl must not carry its own query string.
        StringBuffer param = createRequestParam(getContext(), mDspConfigInfoEntity);

        LogUtils.i("DSP", "<广告拉取>搜狗DSP[" + (mDspConfigInfoEntity != null ? mDspConfigInfoEntity.getDspId() : "null")
                + "]广告请求链接[" + requestUrl + "], 参数::->" + StringUtils.toString(param));

        ZZHttpRequestUtils.sendHttpRequestForGet(getContext(), createRequestHeader(),
                requestUrl + param, null, false, mRequestCallback);
    }

    @Override
    protected Map<String, String> createRequestHeader() {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type", "application/json");
        return headerMap;
    }

    @Override
    public BaseResponseEntity getResponseEntity() {
        return new SouGouResponseEntity();
    }

    /**
     * 创建请求广告网络参数
     *
     * @param context
     * @param dspConfigInfoEntity
     * @return StringBuffer
     */
    private StringBuffer createRequestParam(Context context, DspConfigInfoEntity dspConfigInfoEntity) {

        StringBuffer param = new StringBuffer();
        try {
            // The query opens with "?"; every later parameter is prefixed with "&".
            param.append("?");

            param.append("terminal=");
            // TODO terminal暂时写死1表示android
            param.append(1);

            param.append("&");
            param.append("model=");
            // The model is URL-encoded as UTF-8 because it may contain spaces or other reserved
            // characters; os is appended as returned.
            param.append(URLEncoder.encode(String.valueOf(ZZHttpParameUtils.getSystemModel()), "UTF-8"));

            param.append("&");
            param.append("os=");
            param.append(ZZHttpParameUtils.getSystemRelease());

            int[] screenSize = ZZHttpParameUtils.getScreenSize(context);
            // Resolution is sent only when width and height are both known, e.g. 1080 and 1920
            // give resolution=1080*1920; otherwise the parameter is left out.
            if (screenSize != null && screenSize.length >= 2) {
                param.append("&");
                param.append("resolution=");
                param.append(String.valueOf(screenSize[0] + "*" + screenSize[1]));
            }

            // 暂时写死IE
            param.append("&");
            param.append("browser=");
            param.append("IE");

            // 使用platformId+posId+时间戳作为唯一ID
            String requestId = dspConfigInfoEntity.getPlatformId() + dspConfigInfoEntity.getPosId() + System.currentTimeMillis();
            param.append("&");
            param.append("requestId=");
            param.append(requestId);

            param.append("&");
            param.append("deviceId=");
            param.append(ZZHttpParameUtils.getDeviceId(context));

            // 将本地网络类型转换为搜狗的网络类型取值
            int netType;
            // Local network type 1 is sent as 6; types 2, 3 and 4 are sent unchanged; any other
            // value is sent as 1.
            switch (ZZHttpParameUtils.getNetworkType(context)) {
                case 1:
                    netType = 6;
                    break;
                case 2:
                    netType = 2;
                    break;
                case 3:
                    netType = 3;
                    break;
                case 4:
                    netType = 4;
                    break;
                default:
                    netType = 1;
                    break;
            }

            param.append("&");
            param.append("network=");
            param.append(netType);

            Double[] location = ZZHttpParameUtils.getLocation(getContext());
            // Longitude is sent before latitude. Both are left out when no location with two
            // values is available.
            if (location != null && location.length >= 2) {
                param.append("&");
                param.append("lng=");
                param.append(location[0]);
                param.append("&");
                param.append("lat=");
                param.append(location[1]);
            }


            param.append("&");
            param.append("mac=");
            param.append(ZZHttpParameUtils.getMacAddress(context));

            param.append("&");
            param.append("imei=");
            param.append(ZZHttpParameUtils.getIMEI(context));

            param.append("&");
            param.append("version=");
            param.append(PROTOCOL_VERSION);

            param.append("&");
            param.append("auth=");
            // auth is the upper-case MD5 of requestId followed by the config token. It must use
            // the same requestId value that was sent above.
            param.append(MD5Utils.encode(requestId + dspConfigInfoEntity.getToKen()).toUpperCase());
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP拉取>构造搜狗Dsp请求广告参数异常.", e);
        }
        return param;
    }

    /**
     * 根据dspId判断是否是当前DSP SDK对应的DSP
     *
     * @param dspId
     * @return 如果SDK对应的DSP 返回true， 否则返回false
     */
    public static boolean isCurrentDsp(String dspId) {
        // Exact, case-sensitive match against one fixed id; a null dspId gives false.
        return "dsp_24349527".equals(dspId);
    }
}
